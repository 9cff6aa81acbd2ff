package com.belvator.security.suite.activities;

import app.base.BaseDrawerActivity;
import app.contacts.BackupScheduler;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.belvator.security.suite.R;
import com.belvator.security.suite.asynctasks.ContactBackupTask;
import com.belvator.security.suite.dbmodel.ApplicationSettings;

public class ContactsBackupActivity extends BaseDrawerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactsbackup_activity);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		this.loadBackupState();
		this.setupListeners();
	}
	
	private void setupListeners() {
		
		CheckBox checkbox = this.findViewById(R.id.checkbox_auto_contact_backup);
    	if(checkbox != null) {
    		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    			
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					ApplicationSettings.getInstance().putBoolean(ContactsBackupActivity.this, "contactBkpState", checked);

					if(checked){
						BackupScheduler.scheduleBackup(ContactsBackupActivity.this, false);
					}else{
						BackupScheduler.cancelBackupAlarm(ContactsBackupActivity.this);
					}					
				}
			});
    	}
    	
    	Button backupBtn = this.findViewById(R.id.btn_backup_now);
    	if(backupBtn != null) {
    		backupBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ContactsBackupActivity.this.runBackup();					
				}
			});
    	}

    	RelativeLayout linkLayout = this.findViewById(R.id.rl_belvator_footer);
    	if (linkLayout != null) {
    		linkLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
    	}
	}

	private void loadBackupState() {
		boolean backupState = ApplicationSettings.getInstance().getBoolean(this, "contactBkpState", false);
    	CheckBox checkbox = this.findViewById(R.id.checkbox_auto_contact_backup);
    	if(checkbox != null) {
    		checkbox.setChecked(backupState);
    	}
	}

	private void runBackup() {
		new ContactBackupTask(ContactsBackupActivity.this).execute();
	}
}
