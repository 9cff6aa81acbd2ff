package com.belvator.security.suite.activities;

import app.base.BaseDrawerActivity;
import app.util.ActivityHelper;
import app.util.LanguageUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.belvator.security.suite.R;
import com.belvator.security.suite.wizard.LoginActivity;

import java.util.List;

public class ChooseLanguageActivity extends BaseDrawerActivity {
	
	// Set once the user interacts, so the initial spinner selection does not switch the language.
	private boolean userInteracted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_choose_language_layout);

		ActivityHelper activityHelper = new ActivityHelper(this);
		activityHelper.initActivity();

		setupLanguageSpinner();
	}

	private void setupLanguageSpinner() {
		Spinner languageSpinner = findViewById(R.id.spinner_languages);
		List<String> languages = LanguageUtils.getLanguages(this);
		int currentPos = this.languageIdToSpinnerPos(LanguageUtils.getCurrentLanguage());
		int selectedPos = currentPos;
		if(getIntent() != null && getIntent().hasExtra("spinnerPos")) {
			selectedPos = getIntent().getIntExtra("spinnerPos", 1);
		}

		ArrayAdapter<String> chooseLangSpinnerAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner_row_item, languages);
		chooseLangSpinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		languageSpinner.setAdapter(chooseLangSpinnerAdapter);

		Button proceedBtn = findViewById(R.id.btnProceedToLogin);
		proceedBtn.setOnClickListener((view) -> this.proceedToLogin(languageSpinner, view));

		languageSpinner.setSelection(selectedPos, false);
		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				
				if(!userInteracted) {
					return;
				}
				
				int languageId = ChooseLanguageActivity.this.spinnerPosToLanguageId(position);
				if (LanguageUtils.setLanguage(ChooseLanguageActivity.this, languageId)) {
					Intent intent = ChooseLanguageActivity.this.getIntent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					ChooseLanguageActivity.this.finish();
					intent.putExtra("spinnerPos", position);
					ChooseLanguageActivity.this.overridePendingTransition(0, 0);
					ChooseLanguageActivity.this.startActivity(intent);
					ChooseLanguageActivity.this.overridePendingTransition(0, 0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	private void proceedToLogin(Spinner languageSpinner, View button) {
		int position = languageSpinner.getSelectedItemPosition();
		int languageId = this.spinnerPosToLanguageId(position);
		LanguageUtils.setLanguage(this, languageId);
		
		Intent intent = new Intent(ChooseLanguageActivity.this,LoginActivity.class);
	    startActivity(intent);

	    finish();
	}
	
	// Maps a spinner position to the app's language id.
	private int spinnerPosToLanguageId(int position) {
		int languageId;
		switch(position) {
			case 0: {
				languageId = 1;
				break;
			}
			case 2: {
				languageId = 3;
				break;
			}
			case 3: {
				languageId = 5;
				break;
			}
			case 4: {
				languageId = 6;
				break;
			}
			case 5: {
				languageId = 7;
				break;
			}
			case 6: {
				languageId = 8;
				break;
			}
			case 7: {
				languageId = 9;
				break;
			}
			case 8: {
				languageId = 10;
				break;
			}
			case 9: {
				languageId = 11;
				break;
			}

			default:
			case 1:
				languageId = 2;
		}
		
		return languageId;
	}

	// Maps the app's language id back to a spinner position.
	private int languageIdToSpinnerPos(int languageId) {
		switch(languageId) {
			case 1: {
				return 0;
			}
			case 3: {
				return 2;
			}
			case 5: {
				return 3;
			}
			case 6: {
				return 4;
			}
			case 7: {
				return 5;
			}
			case 8: {
				return 6;
			}
			case 9: {
				return 7;
			}
			case 10: {
				return 8;
			}
			case 11: {
				return 9;
			}

			default:
			case 2:
				return 1;
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		userInteracted = false;
	}
	
	@Override 
	public void onUserInteraction() {
	    super.onUserInteraction();
	    userInteracted = true;
	}
}
