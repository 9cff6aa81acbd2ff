/*
 * Shows the threats stored in the malware table and lets the user act on each one. A tap on a list
 * row opens a dialog, and the chosen action runs in a background ScanActionTask started by
 * runAction. The task does the file work (or nothing), then always reloads the full list from
 * MalwareDao and returns it through the ResultView callbacks: showLoading before, showResults
 * after. runningTask is the shared handle that keeps it to one task at a time. App uninstalls go
 * to the system uninstall screen instead, and its return is handled in onActivityResult against
 * the threat saved in selectedThreat.
 */
package app.scanner.ui;

import app.util.DeviceUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;

import model.MalwareItem;
import model.QuarantineEntry;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import log.ActionLog;

import app.storage.QuarantineStore;
import app.storage.MalwareDao;
import adapter.ThreatAdapter;

/**
 * Shows the scan result: the malware list and the actions for each item.
 */
public class ScannerResultFragment extends Fragment implements ResultView {

    private ResultListener listener;

    /**
     * adapter for the list view
     */
    private ThreatAdapter adapter = null;

    /** * The ListView UI * */
    ListView resultList;

    /** * The progress bar * */
    ProgressBar progressBar;

    /**
     * task for doing actions in(off UI thread)
     */
    public AsyncTask runningTask;

    /**
     * item for serving alert dialog.
     */
    private MalwareItem selectedThreat;


    /**Deletes the virus file*/
    private static void deleteFile(MalwareItem threat) {
        // The database row is removed after this block whether or not the file existed or the
        // delete worked, so the item leaves the list either way.
        File infectedFile = new File(threat.getPath());

        if (infectedFile.exists()) {
            String infectedFileName = infectedFile.getName();
            // Only a successful delete is logged, and setPath changes the passed-in threat object
            // itself, not a copy made here.
            if (DeviceUtils.deleteFile(infectedFile)) {
                threat.setPath(infectedFileName); //show file name instead of full path in log .
                ActionLog.logThreat(threat, R.string.log_deleted_file);
            }
        }
        // remove virus item from database
        MalwareDao.getInstance().deleteMalwareById(threat.getId());
    }

    /**
     * Builds a non-cancelable list dialog from a string array; the index the user taps arrives as
     * which, so the case numbers must follow the order of that array's entries.
     */
    private void showActionDialog(final MalwareItem threat) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomProgressDialogStyleForBelvator);

        builder.setCancelable(false);

        selectedThreat = threat;/*using temp var for alert dialog*/

        int arrayID;
        DialogInterface.OnClickListener listener;

        // A threat is a file when isApp() is false; files get quarantine and delete, apps get only
        // uninstall.
        if (!threat.isApp()) {/*if just virus file*/
            arrayID = R.array.arr_virusfile_ops;

            listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:/*move file to quarantine dir*/

                            // Both file actions go through runAction, so they are dropped while
                            // another task is still running.
                            runAction(ScanAction.MOVE_QUARANTINE, threat);
                            break;
                        case 1:/*delete file*/
                            runAction(ScanAction.DELETE_FILE, threat);
                            break;
                        default:/*invalid or -1 */
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                    }

                }
            };
        } else {

            /*if virus app*/
            arrayID = R.array.arr_virusapp_ops;

            listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:/*Uninstall*/
                            if (getActivity() != null) {

                                Intent intent = new Intent(Intent.ACTION_DELETE);

                                // ACTION_DELETE with a package: URI opens the system uninstall
                                // screen for that package; the request code UNINSTALL routes its
                                // return to onActivityResult, which reads selectedThreat.
                                intent.setData(Uri.parse("package:" + threat.getPackageName()));

                                /*start and wait for a activity result*/
                                startActivityForResult(intent, UNINSTALL);
                            }
                            break;
                        default: /*invalid or -1 */
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                    }
                }
            };
        }

        builder.setItems(arrayID, listener);


        builder.create().show();

    }

    /*ui - listeners*/

    private void setupResultList() {
        // If getView() is null, resultList and progressBar stay unset, yet showLoading and showResults
        // use them without a check.
        if (getView() != null) {
            // Both views come from the layout inflated in onCreateView; an ID not found there
            // gives null here.
            resultList = (ListView) getView().findViewById(R.id.list_view_scanner_result);
            progressBar = (ProgressBar) getView().findViewById(R.id.progressbar_reload_virus_list_view);

            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> av, View v,
                                        int position, long id) {
                    // The row object comes from the adapter; the instanceof test also rejects
                    // null, so rows of any other type are ignored.
                    Object o = av.getItemAtPosition(position);
                    if (o != null && o instanceof MalwareItem) {
                        MalwareItem threat = (MalwareItem) o;
                        showActionDialog(threat);
                    }
                }
            });
        }

    }

    /*backend*/

    /**Move to Quarantine*/
    private static void moveToQuarantine(MalwareItem threat) {
        // The quarantine record is built first and stored only if the outcome below is SUCCESS.
        QuarantineEntry item = new QuarantineEntry();
        // Stored as milliseconds since the epoch.
        item.setDate(new Date().getTime());
        item.setName(threat.getName());
        // An empty or null path marks an app, e.g. a threat with path "" and a package name
        // becomes an app entry.
        if (TextUtils.isEmpty(threat.getPath())) {
            item.setIsApp(true);/*is an app*/
        } else {
            item.setIsApp(false);/*just a file*/
        }
        item.setPath(threat.getPath());
        item.setPackageName( threat.getPackageName());
        item.setStatus(BelvatorApp.getContext().getString(R.string.threat_moved_quarantine));

        int quarantineResult;
        // Outcomes: an app gives SUCCESS with no file work; an existing file that moves gives
        // SUCCESS, one that fails to move gives FAILED; a missing file gives INVALID.
        if (item.isApp()) {
            quarantineResult = QUARANTINE_SUCCESS;/*an app has no file to move*/
        } else {
            File srcFile = new File(threat.getPath());
            if (srcFile.exists()) {
                // The target is the app-private quarantine directory plus the source file name,
                // e.g. a source at /sdcard/a/evil.apk ends up as evil.apk inside that directory.
                String path = BelvatorApp.getContext().getDir("quarantine", ContextWrapper.MODE_PRIVATE).getAbsolutePath()
                        + "/" + srcFile.getName();
                File destFile = new File(path);
                if (DeviceUtils.moveFile(srcFile, destFile)) {
                    quarantineResult = QUARANTINE_SUCCESS;
                } else {
                    quarantineResult = QUARANTINE_FAILED;
                }
            } else {
                quarantineResult = QUARANTINE_INVALID;
            }
        }
        // On SUCCESS the threat row is deleted and logged only if the quarantine insert worked;
        // FAILED changes nothing, so the item stays listed and can be tried again; INVALID drops
        // the row with no record or log.
        if (quarantineResult == QUARANTINE_SUCCESS) {
            boolean didInserted = QuarantineStore.getInstance().insert(item);
            if (didInserted) {
                MalwareDao.getInstance().deleteMalwareById(threat.getId());
                ActionLog.logThreat(threat, R.string.log_moved_quarantine_folder);
            }
        } else if (quarantineResult == QUARANTINE_INVALID) {/*not found*/
            MalwareDao.getInstance().deleteMalwareById(threat.getId());
        }

    }

    /**
     * A request made while runningTask is RUNNING is dropped, not queued.
     */
    private void runAction(ScanAction action, MalwareItem threat) {

        /*do action in off UI thread*/
        if (runningTask != null && runningTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        } else {
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting behind them on the serial default executor.
            runningTask = new ScanActionTask(this, action, threat).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /*fragment life cycle*/

    @Override
    public void onResume() {
        // Reloads the list each time the fragment resumes, for example after coming back from
        // another screen.
        runAction(ScanAction.GET_VIRUS_LIST, null);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupResultList();
        // onResume follows soon after and asks for the list again; if this task is still running,
        // runAction drops that second request.
        runAction(ScanAction.GET_VIRUS_LIST, null);
    }

    @Override
    public void showResults(ArrayList<MalwareItem> list) {
        // An empty list swaps this fragment for ScanResultFragment; a null list does not pass this
        // test and goes to the else branch and the adapter.
        if (list != null && list.size() == 0) {
            // display the placeholder fragment
            if (getActivity() != null) {

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.virus_scanner_container, new ScanResultFragment());
                // Added to the back stack, so Back returns to this fragment, which reloads in
                // onResume.
                ft.addToBackStack(null);
                ft.commit();

            }
        } else {
            // The task can finish after the fragment has left its activity; isAdded skips the view
            // update in that case.
            if (isAdded()) {
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                resultList.setVisibility(ListView.VISIBLE);
                // A new adapter is built for each result rather than updating the old one.
                adapter = new ThreatAdapter(getActivity(), R.layout.threat_row_item, list);
                resultList.setAdapter(adapter);
            }
        }

    }

    @Override
    public void showLoading() {
        // Called from ScanActionTask.onPreExecute on the UI thread and depends on setupResultList
        // having found both views.
        progressBar.setVisibility(ProgressBar.VISIBLE);
        resultList.setVisibility(ListView.INVISIBLE);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // UNINSTALL is the request code used in showActionDialog; any other code only clears
        // selectedThreat.
        switch (requestCode) {/*Uninstall app result*/
            case UNINSTALL:/*uninstall screen returned*/
                if (selectedThreat != null) {
                    String packageName = selectedThreat.getPackageName();
                    // The user can cancel the uninstall screen, so the row is deleted and logged
                    // only if the package is really gone.
                    if (!DeviceUtils.isPackageInstalled(BelvatorApp.getContext(), packageName)) {
                        MalwareDao.getInstance().deleteMalwareById(selectedThreat.getId());
                        ActionLog.logThreat(selectedThreat, R.string.log_uninstalled_app);
                    }
                }
                // The row leaves the adapter at once, and the reload that follows brings it back
                // from the database if the app is still installed.
                adapter.remove(selectedThreat);
                adapter.notifyDataSetChanged();
                //refresh the list
                runAction(ScanAction.GET_VIRUS_LIST, null);
                break;
        }
        // Cleared for any request code so an old threat is not reused by a later result.
        selectedThreat = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ResultListener, or attaching throws.
        if (context instanceof ResultListener) {
            listener = (ResultListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scanner_result_infected, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface ResultListener {
    }

    /**
     * this task is for task in off UI thread
     * it will perform the action & get the current list in background.
     */

    private static class ScanActionTask extends AsyncTask<Void, Void, ArrayList<MalwareItem>> {
        /**
         * Held weakly so a pending task does not keep the fragment from being collected; after
         * that get() returns null and the callbacks are skipped.
         */
        private WeakReference<ResultView> listenerRef;
        private ScanAction action;
        private MalwareItem threat;

        ScanActionTask(ResultView listener, ScanAction action, MalwareItem threat) {
            this.listenerRef = new WeakReference<>(listener);
            this.action = action;
            this.threat = threat;
        }

        @Override
        protected ArrayList<MalwareItem> doInBackground(Void... params) {
            // Runs on a pool thread; GET_VIRUS_LIST has no case, so it only reloads the list.
            switch (action) {/*all operation is done in off UI thread. */
                case MOVE_QUARANTINE:
                    ScannerResultFragment.moveToQuarantine(threat);
                    break;
                case DELETE_FILE:
                    ScannerResultFragment.deleteFile(threat);
                    break;
            }
            return MalwareDao.getInstance().getAllMalware();  //always return the current list.
        }

        @Override
        protected void onPostExecute(ArrayList<MalwareItem> threatList) {
            //on ui thread
            if (listenerRef.get() != null) {
                listenerRef.get().showResults(threatList);
            }
            super.onPostExecute(threatList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showLoading runs on the UI thread before doInBackground starts.
            if (listenerRef.get() != null) {
                listenerRef.get().showLoading();
            }
            //on UI thread
        }
    }

    /**
     * Result codes used only inside moveToQuarantine to choose what happens after the move.
     */
    private static final int QUARANTINE_FAILED = 0x01;
    private static final int QUARANTINE_SUCCESS = 0x02;
    private static final int QUARANTINE_INVALID = 0x03;
    /**
     * Request code for the uninstall screen; startActivityForResult and onActivityResult must use
     * the same value.
     */
    private static final int UNINSTALL = 10101;

    /**
     * scan action for usage in the task {@link ScanActionTask}
     */
    private enum ScanAction {
        /**
         * MOVE_QUARANTINE and DELETE_FILE change data before the reload; GET_VIRUS_LIST only
         * reloads.
         */
        MOVE_QUARANTINE,
        DELETE_FILE,
        GET_VIRUS_LIST
    }
}
