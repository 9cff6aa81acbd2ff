/*
 * Lists the infected items found by a scan and lets the user quarantine or delete a file, or
 * uninstall an app. Every action and every reload of the list runs in a Task on the thread pool:
 * it performs the chosen action in the background, then re-reads all malware items from
 * VirusScannerController and hands them back through the UpdateViewFragment callbacks
 * onTaskLoading and onPostLoad. The task holds the fragment only through a weak reference and
 * skips the callbacks once it is gone. A new task starts only if the previous one is not running,
 * so a request made during a running task is dropped. Uninstalls go through the system delete
 * screen, and onActivityResult then checks whether the package is still installed.
 */
package com.belvator.security.suite.fragments.virus_scanner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.adapters.VirusResultsListAdapter;
import com.belvator.security.suite.controller.QuarantineController;
import com.belvator.security.suite.controller.VirusScannerController;
import com.belvator.security.suite.entities.QuarantineItem;
import com.belvator.security.suite.entities.VirusItem;
import com.belvator.security.suite.utils.StaticUtils;
import com.engine.droid.scanner.utils.ActivityLogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class  ScannerResult_Infected_Fragment extends Fragment implements UpdateViewFragment{

    /**
     * Request code for the system uninstall screen, matched in onActivityResult.
     */
    private final static int DELETE_PACKAGE_ACTION = 10101;

    /**
     * Rebuilt on each non-empty load; stays null until the first one.
     */
    private VirusResultsListAdapter _virusResAdapter = null;
    /**
     * Item the last dialog was opened for; onActivityResult reads it, then clears it after any
     * result.
     */
    private VirusItem selVirusItem;


    ListView listView;
    ProgressBar progressBar;
    /**
     * Last started task, kept so that at most one runs at a time from this fragment.
     */
    public AsyncTask task;

    private OnFragmentInteractionListener mListener;


    public ScannerResult_Infected_Fragment() {
    }

    @Override
    public void onResume() {
        // Reloads on every resume; on first display onViewCreated has also asked, and whichever
        // request comes while that task is still running is dropped.
        startAsyncTask(Action.GET_VIRUS_LIST, null);
        super.onResume();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scanner_result_infected, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListener();
        startAsyncTask(Action.GET_VIRUS_LIST, null);
    }


    private void initListener() {

        // Without a view the list and progress bar stay null.
        if(getView() != null) {

            listView = getView().findViewById(R.id.list_view_scanner_result);
            progressBar = getView().findViewById(R.id.progressbar_reload_virus_list_view);


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Object obj = adapterView.getItemAtPosition(position);

                    // Only rows holding a VirusItem open the action dialog.
                    if (obj != null && obj instanceof VirusItem) {
                        displayOperation((VirusItem) obj);
                    }
                }
            });


        }
    }


    /**
     * Selects what the background task does before it reloads the list.
     */
    private enum Action {
        MOVE_QUARANTINE,
        DELETE_FILE,
        GET_VIRUS_LIST
    }
    private void startAsyncTask(Action action, VirusItem item) {

        // Only a RUNNING task blocks a new one, so a finished or never-started task lets the next
        // action go ahead.
        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
            // The thread pool executor lets this task run without waiting behind other AsyncTasks
            // on the default serial executor.
            task = new Task(this, action, item).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }




    @Override
    public void onTaskLoading() {
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onPostLoad(ArrayList<VirusItem> list) {

        // Only an empty list switches to the clean screen. It stays off the back stack, so back
        // does not return to this emptied list, and it may commit after the user left the screen.
        // A null list falls through to the adapter below.
        if(list != null && list.size() == 0) {
            //does not have malware left
            if(getActivity() != null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.virus_scanner_container, new ScannerResult_Clean_Fragment());
                ft.commitAllowingStateLoss();
            }
            return;
        }

        // Views are touched only while the fragment is added; a null list reaches the adapter
        // here.
        if(isAdded()) {
            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);

            _virusResAdapter = new VirusResultsListAdapter(getActivity(), R.layout.threat_row_item, list);
            listView.setAdapter(_virusResAdapter);
        }
    }


    /**
     * An empty package path marks an installed app, so only the record is stored and nothing is
     * copied. For a file that no longer exists, the virus item is dropped with no quarantine
     * record. If the copy fails, nothing changes and the item stays listed. StaticUtils.copyFile
     * removes the original file once it is copied.
     */
    private static void moveToQuarantine(VirusItem item) {

        QuarantineItem quarantineItem = new QuarantineItem();
        // Quarantine time is stored in milliseconds since the epoch.
        quarantineItem.set_date(new Date().getTime());
        quarantineItem.set_fileName(item.get_virus_name());
        if(TextUtils.isEmpty(item.get_package_path()))
            quarantineItem.set_isInstalledApp(true);
        else
            quarantineItem.set_isInstalledApp(false);

        quarantineItem.set_originalFilePath(item.get_package_path());
        quarantineItem.set_packageName(item.get_package_name());
        quarantineItem.set_description(BelvatorApp.getAppContext().getString(R.string.threat_moved_quarantine));


        if(!quarantineItem.is_isInstalledApp()) {
            File f = new File(item.get_package_path());

            // A file that is already gone gets no quarantine record, only removal from the virus
            // list.
            if (!f.exists()) {
                VirusScannerController.getInstance().deleteVirusItem(item.get_id());
                return;
            } else {
                // The copy goes into the app-private quarantine directory under the original file
                // name.
                String filePathDest = BelvatorApp.getAppContext().getDir("quarantine", Context.MODE_PRIVATE).getAbsolutePath()
                        .concat("/").concat(f.getName());

                File fileDest = new File(filePathDest);
                if (!StaticUtils.copyFile(f, fileDest)) {
                    return;
                }
            }
        }

        // The virus entry is removed and the action logged only if the quarantine record was
        // saved; otherwise the item stays listed.
        if(QuarantineController.getInstance().addQuarantineItem(quarantineItem)) {
            VirusScannerController.getInstance().deleteVirusItem(item.get_id());
            ActivityLogUtils.saveActionOnItemLog(item, R.string.log_moved_quarantine_folder);
        }
    }



    /**
     * Deletes the file if it exists and logs that only on success, but removes the virus entry in
     * every case, even if the file was missing or could not be deleted.
     */
    private static void deletePackage(VirusItem item) {

        File apkFile = new File(item.get_package_path());

        if(apkFile.exists()) {
            String fileName = apkFile.getName();

            if(StaticUtils.deleteRecursive(apkFile)) {
                // The file name replaces the virus name before logging, so the log entry shows the
                // file name.
                item.set_virus_name(fileName);
                ActivityLogUtils.saveActionOnItemLog(item, R.string.log_deleted_file);
            }

        }

        VirusScannerController.getInstance().deleteVirusItem(item.get_id());
    }




    /**
     * Opens a non-cancelable list dialog whose options depend on whether the item is an installed
     * app. For files, index 0 quarantines and 1 deletes; for apps, index 0 opens the system
     * uninstall screen. Any other index dismisses the dialog.
     */
    private void displayOperation(final VirusItem item) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.CustomProgressDialogStyleForBelvator);
        builder.setCancelable(false);

        // Stored so onActivityResult can check this item after an uninstall.
        selVirusItem = item;


        if(!item.is_source_installed()) {

            builder.setItems(R.array.arr_virusfile_ops, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    switch (which) {

                        case 0:
                            startAsyncTask(Action.MOVE_QUARANTINE, item);
                            break;
                        case 1:
                            startAsyncTask(Action.DELETE_FILE, item);
                            break;
                        default:
                            if(dialogInterface != null)
                                dialogInterface.dismiss();
                            break;
                    }


                }
            });
        }
        else {

            builder.setItems(R.array.arr_virusapp_ops, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    switch (which) {

                        case 0:

                            if(getActivity() != null) {
                                Intent intent = new Intent(Intent.ACTION_DELETE);
                                intent.setData(Uri.parse("package:".concat(item.get_package_name())));
                                // The result comes back to onActivityResult under
                                // DELETE_PACKAGE_ACTION.
                                startActivityForResult(intent, DELETE_PACKAGE_ACTION);
                            }
                            break;
                        default:
                            if(dialogInterface != null)
                                dialogInterface.dismiss();
                            break;

                    }


                }
            });

        }


        AlertDialog dialog = builder.create();
        dialog.show();

    }




    /**
     * Shows a custom non-cancelable dialog whose uninstall button opens the system uninstall
     * screen for the item, under the same request code as displayOperation.
     */
    private void displayUninstallDialog(VirusItem item) {


        if(getActivity() == null)
            return;

        final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.scanner_result_operations_layout);
        dialog.setCancelable(false);
        selVirusItem = item;



        // getWindow may return null; when present, the window gets a transparent background and is
        // centered.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
        }

        dialog.show();


        Button btnUninstall = dialog.findViewById(R.id.btn_uninstall_item);
        btnUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:".concat(item.get_package_name())));
                startActivityForResult(intent, DELETE_PACKAGE_ACTION);

                dialog.dismiss();
            }
        });

        Button btnCancel = dialog.findViewById(R.id.btn_cancel_remove_item);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result code is not used; whether the package is still installed decides if the virus
        // entry is removed and logged.
        if(requestCode == DELETE_PACKAGE_ACTION) {

            if(selVirusItem != null) {
                String packageName = selVirusItem.get_package_name();
                if(!StaticUtils.isAppInstalled(BelvatorApp.getAppContext(), packageName)) {

                    VirusScannerController.getInstance().deleteVirusItem(selVirusItem.get_id());
                    ActivityLogUtils.saveActionOnItemLog(selVirusItem, R.string.log_uninstalled_app);

                }
            }

            // The item is removed from the adapter either way; the reload that follows re-reads
            // the controller, so an app that is still installed shows up again.
            _virusResAdapter.remove(selVirusItem);
            _virusResAdapter.notifyDataSetChanged();

            startAsyncTask(Action.GET_VIRUS_LIST, null);
        }

        // Cleared for every request code.
        selVirusItem = null;
    }



    /**
     * A static class holds no implicit reference to the fragment; it reaches it only through the
     * weak reference.
     */
    private static class Task extends AsyncTask<Void, Void, ArrayList<VirusItem>> {

        private WeakReference<UpdateViewFragment> updateViewFragmentWeakReference;

        private Action action;
        private VirusItem virusItem;

        Task(UpdateViewFragment fragment, Action action, VirusItem virusItem) {
            updateViewFragmentWeakReference = new WeakReference<>(fragment);
            this.action = action;
            this.virusItem = virusItem;
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fragment may already be gone, in which case the loading state is not shown.
            if(updateViewFragmentWeakReference.get() != null) {
                updateViewFragmentWeakReference.get().onTaskLoading();
            }
        }

        @Override
        protected ArrayList<VirusItem> doInBackground(Void... voids) {

            switch (action) {
                // A plain reload performs no action before reading the list.
                case GET_VIRUS_LIST:
                    break;

                case DELETE_FILE:
                    deletePackage(virusItem);
                    break;
                case MOVE_QUARANTINE:
                    moveToQuarantine(virusItem);
                    break;

            }

            // The full list is re-read after any action, so the screen reflects what was removed.
            return VirusScannerController.getInstance().getAllMalwareItems();
        }

        @Override
        protected void onPostExecute(ArrayList<VirusItem> virusesList) {

            // Results are delivered only if the fragment is still referenced; otherwise they are
            // dropped.
            if(updateViewFragmentWeakReference.get() != null) {
                updateViewFragmentWeakReference.get().onPostLoad(virusesList);
            }
            super.onPostExecute(virusesList);
        }
    }





    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }


}
