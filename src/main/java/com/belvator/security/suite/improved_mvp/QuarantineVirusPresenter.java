/*
 * Presents the quarantine list. Loading runs in an AsyncTask that reads every item from
 * QuarantineController and hands the list to the view. Delete and restore work on the app-private
 * "quarantine" directory on the calling thread, report 1 or -1 to the view, and then request a
 * reload. Quarantined files are found by the base name of the item's original path, so two items
 * whose originals share a name resolve to the same file.
 */
package com.belvator.security.suite.improved_mvp;

import android.content.Context;
import android.os.AsyncTask;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.controller.QuarantineController;
import com.belvator.security.suite.entities.QuarantineItem;
import com.belvator.security.suite.mvpbase.BasePresenter;
import com.belvator.security.suite.utils.StaticUtils;
import com.engine.droid.scanner.utils.ActivityLogUtils;

import java.io.File;
import java.util.ArrayList;

public class QuarantineVirusPresenter extends BasePresenter<IQuarantineVirusContract.View>
        implements IQuarantineVirusContract.Presenter {
    /**
     * Most recent load task. It is kept so a second load is not started while one runs, and so
     * detach can cancel it.
     */
    private AsyncTask task;

    @Override
    public void detach() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the view is not
        // handed a list after detach.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
            task.cancel(true);

        super.detach();
    }

    @Override
    public void loadQuarantineList() {
        // A call while the task is RUNNING is ignored; a finished task is replaced by a new one.
        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
            task = new GetQuarantineFilesTask(getView()).execute();
        }
    }

    @Override
    public void deleteQuarantineItem(QuarantineItem item) {
        String originalPath = item.get_originalFilePath();
        File sourceFile = new File(originalPath);
        String fileName = sourceFile.getName();

        String pathQuarantineZone = BelvatorApp.getAppContext().getDir("quarantine", Context.MODE_PRIVATE).getAbsolutePath().concat("/").concat(fileName);
        File quarantineFile = new File(pathQuarantineZone);
        // The database row is deleted and the log written only when the file existed and was
        // removed. Otherwise the row stays and the view receives -1.
        if (quarantineFile.exists() && quarantineFile.delete()) {
            QuarantineController.getInstance().deleteQuarantineByID(item.get_id());
            ActivityLogUtils.setMessageLog(fileName, 0);
            getView().onItemDeleted(item, 1);
        } else {
            getView().onItemDeleted(item, -1);
        }

        // The reload follows either outcome, but is skipped while an earlier load is still
        // running.
        loadQuarantineList();
    }

    @Override
    public void restoreQuarantineItem(QuarantineItem item) {
        String originalPath = item.get_originalFilePath();
        File targetFile = new File(originalPath);
        String fileName = targetFile.getName();

        String pathQuarantineZone = BelvatorApp.getAppContext().getDir("quarantine", Context.MODE_PRIVATE).getAbsolutePath().concat("/").concat(fileName);
        File quarantineFile = new File(pathQuarantineZone);
        // The quarantined file is moved back (copyFile deletes it after the copy). Success logs
        // with code 1.
        if (quarantineFile.exists() && StaticUtils.copyFile(quarantineFile, targetFile)) {
            getView().onItemRestored(item, 1);
            ActivityLogUtils.setMessageLog(fileName, 1);
        } else
            getView().onItemRestored(item, -1);

        // The database record is removed unless the quarantined file is still there, so a failed
        // copy can be retried.
        if (!quarantineFile.exists())
            QuarantineController.getInstance().deleteQuarantineByID(item.get_id());
        loadQuarantineList();
    }

    /**
     * Static, so it holds only the view it was given and no reference to the presenter.
     */
    public static class GetQuarantineFilesTask extends AsyncTask<Void, Void, ArrayList<QuarantineItem>> {
        IQuarantineVirusContract.View view;

        GetQuarantineFilesTask(IQuarantineVirusContract.View view) {
            this.view = view;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background read, so the view can show its loading
            // state. view must be non-null.
            view.onLoadQuarantineList();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<QuarantineItem> doInBackground(Void... params) {
            // Runs off the main thread; its result is delivered to onPostExecute on the UI thread.
            return QuarantineController.getInstance().getAllQuarantineItems();
        }

        @Override
        protected void onPostExecute(ArrayList<QuarantineItem> items) {
            view.onPostLoadQuarantineList(items);
            super.onPostExecute(items);
        }
    }
}
