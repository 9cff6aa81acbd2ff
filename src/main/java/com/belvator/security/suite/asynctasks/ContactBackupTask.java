/*
 * Builds a contact backup zip through ContactManager and uploads it with the device ID via
 * Gateway, then shows the outcome in a custom dialog. doInBackground returns 200 when the gateway
 * answers "UPLOADED" and -201 for "FAILED". Any other answer gives -200, with the text kept in
 * err_upload_message for display. Offline gives -10, and a zip status other than 1 is passed
 * through unchanged. onPostExecute dismisses the progress dialog and picks a message per code.
 * err_upload_message is written on the worker thread and read in onPostExecute, which AsyncTask
 * runs afterwards.
 */
package com.belvator.security.suite.asynctasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.contacts.ContactManager;
import com.belvator.security.suite.contacts.ContactOpRS;
import com.belvator.security.suite.gateway.Gateway;
import com.belvator.security.suite.utils.StaticUtils;

public class ContactBackupTask extends AsyncTask<Void, Void, Integer> {
    // contesto
    private Context mContext;

    /**
     * Meaningful only for result -200, where it holds the server's raw answer to be shown to the
     * user.
     */
    private String err_upload_message = "";

    // dialog
    private ProgressDialog contactBkpPrgDialog;

    public ContactBackupTask(Context mContext) {
        this.mContext = mContext;
        this.err_upload_message = "";
    }

    @Override
    protected void onPreExecute() {
        contactBkpPrgDialog = new ProgressDialog(mContext);
        contactBkpPrgDialog.setMessage(mContext.getString(R.string.please_wait));
        contactBkpPrgDialog.setCancelable(false);
        contactBkpPrgDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {

        // controllo telefono connesso
        if (StaticUtils.isPhoneConnected(mContext)) {

            // creo file contatti zip e li carico su server
            ContactOpRS rs = ContactManager.getInstance().createContactBackupFile(mContext);

            // Status 1 means the zip was created; any other status skips the upload.
            if (rs.getStatus().intValue() == 1) {  // zip avvenuto

                // eseguo upload zip
                String deviceId = StaticUtils.getDeviceID(mContext);
                String result = Gateway.uploadContactBackupZipFile(deviceId, rs.getUploadFileName(), rs.getZipFilePath());

                // Exact, case-sensitive string comparisons; any other text is treated as an error
                // message from the server.
                if (result.equals("UPLOADED")) {
                    return 200; // backup completato
                } else if (result.equals("FAILED")) {
                    return -201; // caricamento fallito
                } else {
                    err_upload_message = result;
                    return -200; // MSG ERRORE RISPOSTA
                }
            } else {
                // Passed through as is, so statuses 0, -1 and -2 reach their own cases in
                // onPostExecute and any other value falls to default.
                return rs.getStatus();
            }

        }
        return -10;     // errore connessione telefono
    }

    @Override
    protected void onPostExecute(Integer result) {

        // Dismiss errors are swallowed so a result dialog still appears.
        try {
            // se aperto allora chiudo il progress dialog
            if (contactBkpPrgDialog != null) {
                contactBkpPrgDialog.dismiss();
            }
        } catch (Exception exc) {
        }

        switch (result) {

            case 200: // BACKUP EFFETTUATO
                showBackupStatusDialog(mContext.getString(R.string.congrat_success_backup));
                break;

            case 0: // ERRORE ZIP BACKUP
                showBackupStatusDialog(mContext.getString(R.string.err_zip_bkp_contacts_occurred));
                break;

            case -10: // NO NETWORK
                // Only the offline case uses the shared error dialog; every other outcome goes
                // through showBackupStatusDialog.
                StaticUtils.showErrorDialog(mContext, mContext.getString(R.string.contact_backup), mContext.getString(R.string.check_connection));
                break;

            case -2: // ERRORE LETTURA / CREAZ. CONTATTI
                showBackupStatusDialog(mContext.getString(R.string.err_bkp_contacts_occurred));
                break;

            case -1: // NESSUN CONTATTO PER ESEGUIRE IL BACKUP
                showBackupStatusDialog(mContext.getString(R.string.no_bkp_contacts));
                break;

            case -200: // MSG ERRORE RISPOSTA
                // The server's text is shown verbatim, without a resource string.
                showBackupStatusDialog(err_upload_message);
                break;

            case -201: // CARICAMENTO FALLITO
                showBackupStatusDialog(mContext.getString(R.string.contact_bkp_failed));
                break;

            default: // ERRORE BKP GENERICO
                showBackupStatusDialog(mContext.getString(R.string.contact_bkp_failed));
                break;
        }
    }

    /**
     * The dialog is not cancelable, so the OK button is the only way to close it. The views are
     * looked up after setContentView, and missing ids are tolerated by the null checks.
     */
    private void showBackupStatusDialog(String message) {
        // instanzio alert dialog
        final Dialog dialog = new Dialog(mContext, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contacts_bkp_dialog);
        dialog.setCancelable(false);
        dialog.show();

        // dialog summary
        TextView dialogSummaryTv = dialog.findViewById(R.id.bkp_dialog_summary);
        if (null != dialogSummaryTv) {
            dialogSummaryTv.setText(message);
        }

        // dialog ok btn, chiudo dialog
        Button dialogOkBtn = dialog.findViewById(R.id.btn_backup_ok);
        if (null != dialogOkBtn) {
            dialogOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
