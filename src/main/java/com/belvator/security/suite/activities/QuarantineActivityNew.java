/*
 * Shows quarantined files and lets the user delete or restore each one after confirming in a
 * dialog. A QuarantineVirusPresenter is attached in onCreate and detached in onDestroy. During a
 * load the presenter calls onLoadQuarantineList to show a progress dialog, then
 * onPostLoadQuarantineList to close it and fill the list or show the empty text. Row taps arrive
 * in onItemSelected with the id of the pressed button, which selects delete or restore in both
 * showActionDialog and performAction; the presenter reports results through onItemDeleted and
 * onItemRestored.
 */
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

import com.belvator.security.suite.entities.QuarantineItem;

import com.belvator.security.suite.improved_mvp.QuarantineVirusPresenter;

import com.belvator.security.suite.improved_mvp.IQuarantineVirusContract;

import java.util.ArrayList;

import com.belvator.security.suite.callbacks.QuarantineCallback;

import com.belvator.security.suite.adapters.QuarantineAdapter;

/**
 * Quarantine Activity
 */
public class QuarantineActivityNew extends BaseDrawerActivity implements IQuarantineVirusContract.View, QuarantineCallback<QuarantineItem, Integer> {
    /**
     * Result value treated as success by onItemDeleted and onItemRestored. Any other value shows
     * no message.
     */
    private final int successCode = 1;

    /**
     * Null until onLoadQuarantineList runs; onPostLoadQuarantineList checks for that before
     * dismissing.
     */
    ProgressDialog progressDialog;
    QuarantineVirusPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_quarantine_new);
        setTitle(R.string.quarantine_ac);

        presenter = new QuarantineVirusPresenter();
        presenter.attachView(this);
        presenter.loadQuarantineList();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in onCreate.
        presenter.detach();
    }

    /**
     * operation is a view id: R.id.imgbtn_removeFile sets the delete texts and
     * R.id.imgbtn_restoreFile sets the restore texts. Any other id keeps the layout's default
     * texts, and the action button then only closes the dialog.
     */
    private void showActionDialog(QuarantineItem qEntry, int operation) {
        Dialog dialog = new Dialog(this, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.scanner_result_operations_layout);
        // Because it cannot be cancelled, the dialog closes only through its two buttons.
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
        }
        dialog.show();
        final Button btnAction = dialog.findViewById(R.id.btn_uninstall_item);
        final Button btnCancel = dialog.findViewById(R.id.btn_cancel_remove_item);
        final TextView txvQuestion = dialog.findViewById(R.id.text_view_remove_item_question);
        if (operation == R.id.imgbtn_removeFile) {
            btnAction.setText(R.string.quarantine_delete_action);
            txvQuestion.setText(getString(R.string.remove_item, qEntry.get_fileName()));
        } else if (operation == R.id.imgbtn_restoreFile) {
            btnAction.setText(R.string.quarantine_restore_action);
            txvQuestion.setText(getString(R.string.restore_item, qEntry.get_fileName()));
        }

        btnAction.setOnClickListener(view -> performAction(operation, qEntry, dialog, view));
        btnCancel.setOnClickListener(view -> dismissDialog(dialog, view));

    }

    /**
     * Hands the item to the presenter and closes the dialog at once, without waiting for the
     * result callback.
     */
    private void performAction(int operation, QuarantineItem qEntry, final Dialog dialog, final View view) {
        if (operation == R.id.imgbtn_removeFile) {
            presenter.deleteQuarantineItem(qEntry);
        } else if (operation == R.id.imgbtn_restoreFile) {
            presenter.restoreQuarantineItem(qEntry);
        }
        dialog.dismiss();
    }

    private static void dismissDialog(final Dialog dialog, final View view) {
        dialog.dismiss();
    }

    @Override
    public void onPostLoadQuarantineList(ArrayList<QuarantineItem> entries) {
        if (progressDialog != null)
            progressDialog.dismiss();
        ListView lstQuarantine = findViewById(R.id.lv_quarantine);
        TextView txvNoItems = findViewById(R.id.txv_noItems);
        // A null or empty list hides the ListView and shows the no-items text.
        if (entries != null && entries.size() > 0) {
            // A new adapter is created on each load, replacing the previous one.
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
    public void onLoadQuarantineList() {
        // A new dialog is created on each call. It cannot be cancelled by the user and is closed
        // in onPostLoadQuarantineList.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Opens the dashboard with CLEAR_TOP and does not call super, so the default back handling
     * does not run.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onItemSelected(QuarantineItem item, Integer resourceId) {
        showActionDialog(item, resourceId);
    }


    @Override
    public void onItemDeleted(QuarantineItem entry, int result) {
        // The toast appends a localized string directly to the file name; no separator is added
        // here.
        if (result == successCode)
            Toast.makeText(this, entry.get_fileName().concat(getString(R.string.log_deleted_file)), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemRestored(QuarantineItem entry, int result) {
        if (result == successCode)
            Toast.makeText(this, entry.get_fileName().concat(getString(R.string.log_quarantine_restored_app)), Toast.LENGTH_SHORT).show();
    }
}
