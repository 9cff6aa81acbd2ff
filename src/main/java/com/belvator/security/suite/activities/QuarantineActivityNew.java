package com.belvator.security.suite.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvator.security.suite.R;

import app.base.BaseDrawerActivity;

import model.QuarantineEntry;

import presenter.QuarantinePresenter;

import presenter.QuarantineView;

import java.util.ArrayList;

import callbacks.QuarantineCallback;

import adapters.QuarantineAdapter;

/**
 * Quarantine Activity
 */
public class QuarantineActivityNew extends BaseDrawerActivity implements QuarantineView, QuarantineCallback<QuarantineEntry, Integer> {
    /**
     * Result value treated as success by onFileDeleted and onFileRestored. Any other value shows
     * no message.
     */
    private final int successCode = 1;

    ProgressDialog progressDialog;
    QuarantinePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_quarantine_new);
        setTitle(R.string.quarantine_ac);

        presenter = new QuarantinePresenter();
        presenter.attachView(this);
        presenter.loadItems();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this view from the presenter once the activity is destroyed.
        presenter.detachView();
    }

    /**
     * operation is the id of the control tapped on the item, either R.id.imgbtn_removeFile or
     * R.id.imgbtn_restoreFile. Any other id keeps the layout's default text, and the action button
     * then only closes the dialog.
     */
    private void showActionDialog(QuarantineEntry qEntry, int operation) {
        Dialog dialog = new Dialog(this, R.style.AppTheme);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.scanner_result_operations_layout);
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
        }
        dialog.show();
        final Button btnAction = (Button) dialog.findViewById(R.id.btn_uninstall_item);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel_remove_item);
        final TextView txvQuestion = (TextView) dialog.findViewById(R.id.text_view_remove_item_question);
        if (operation == R.id.imgbtn_removeFile) {
            btnAction.setText(R.string.quarantine_delete_action);
            txvQuestion.setText(getString(R.string.remove_item, qEntry.getName()));
        } else if (operation == R.id.imgbtn_restoreFile) {
            btnAction.setText(R.string.quarantine_restore_action);
            txvQuestion.setText(getString(R.string.restore_item, qEntry.getName()));
        }

        btnAction.setOnClickListener(view1 -> performAction(operation, qEntry, dialog, view1));
        btnCancel.setOnClickListener(view1 -> dismissDialog(dialog, view1));

    }

    /**
     * The dialog is dismissed whether or not the operation id matched.
     */
    private void performAction(int operation, QuarantineEntry qEntry, final Dialog dialog, final View view1) {
        if (operation == R.id.imgbtn_removeFile) {
            presenter.deleteEntry(qEntry);
        } else if (operation == R.id.imgbtn_restoreFile) {
            presenter.restoreEntry(qEntry);
        }
        dialog.dismiss();
    }

    private static void dismissDialog(final Dialog dialog, final View view1) {
        dialog.dismiss();
    }

    @Override
    public void onItemsLoaded(ArrayList<QuarantineEntry> entries) {
        // Closes the progress dialog only if one was shown. A null or empty list shows the
        // no-items text instead.
        if (progressDialog != null)
            progressDialog.dismiss();
        ListView lstQuarantine = (ListView) findViewById(R.id.lv_quarantine);
        TextView txvNoItems = (TextView) findViewById(R.id.txv_noItems);
        if (entries != null && entries.size() > 0) {
            QuarantineAdapter adapter = new QuarantineAdapter(
                    this, R.layout.quarantine_item, entries);

            txvNoItems.setVisibility(View.GONE);
            lstQuarantine.setVisibility(View.VISIBLE);
            lstQuarantine.setAdapter(adapter);
        } else {
            lstQuarantine.setVisibility(View.GONE);
            txvNoItems.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showProgress() {
        // A new dialog is created on each call. It cannot be cancelled by the user and is closed
        // in onItemsLoaded.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed(). Leaving relies on CLEAR_TOP removing this activity
        // when the dashboard is already below it in the task.
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onItemSelected(QuarantineEntry item, Integer resourceId) {
        // The resource id of the tapped control is passed on as the operation.
        showActionDialog(item, resourceId);
    }


    @Override
    public void onFileDeleted(QuarantineEntry entry, int result) {
        // The toast is the entry name with the string appended directly, so any separating space
        // must be part of the string resource.
        if (result == successCode)
            Toast.makeText(this, entry.getName().concat(getString(R.string.log_deleted_file)), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFileRestored(QuarantineEntry entry, int result) {
        if (result == successCode)
            Toast.makeText(this, entry.getName().concat(getString(R.string.log_quarantine_restored_app)), Toast.LENGTH_SHORT).show();
    }
}
