/*
 * Shows the live progress of a virus scan and reports how it ended to the hosting activity. When
 * the view is created it binds its views and wires the stop button. It then starts a scan through
 * the shared EngineScanner, unless a scan thread is already running. While the fragment is started
 * it is registered on the default EventBus, and progress and finish events arrive on the main
 * thread to drive the two progress bars and the status texts. The host must implement
 * OnFragmentInteractionListener and is told the outcome through onScannerFinished, or that the
 * user pressed stop through onStopScanner.
 */
package com.belvator.security.suite.fragments.virus_scanner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.controller.VirusScannerController;
import com.belvator.security.suite.events.ScannerFinishedEvent;
import com.belvator.security.suite.events.ScannerProgressEvent;
import com.belvator.security.suite.events.ScannerStartEvent;
import com.belvator.security.suite.utils.Logger;
import com.engine.droid.scanner.engine.EngineScanner;
import com.engine.droid.scanner.entities.ScanConfig;
import com.engine.droid.scanner.utils.VirusScannerUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScannerProgressFragment extends Fragment{



    /**
     * Engine instance taken in onCreate, before any view code runs; its running-thread check
     * decides whether this fragment starts a scan or only shows one already in progress.
     */
    private EngineScanner engineScanner;

    private final Logger logger = Logger.withTag("(MSS)"+ScannerProgressFragment.class.getSimpleName());


    /**
     * These view fields are bound in initListeners and stay null if no view was available there.
     */
    private TextView txv_progress, txv_scanner_status;
    private TextView txv_scanner_step;

    /**
     * The scanner bar takes its max and progress from each event, while the step bar keeps a max
     * of 100 and moves in quarters by action type.
     */
    private ProgressBar progressBar_scanner;
    private ProgressBar progressBar_step;

    /**
     * Set in onAttach and cleared in onDetach, so every use checks it for null.
     */
    private OnFragmentInteractionListener mListener;


    public ScannerProgressFragment() {
        // Required empty public constructor
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engineScanner = EngineScanner.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scanner_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before super, but getView already returns this view because the view is attached
        // before onViewCreated is called.
        initListeners();
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the fragment is
        // stopped do not reach it; onResume covers a scan that ended meanwhile.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // On every resume, if no scan thread runs, the outcome comes from the controller's stored
        // malware items instead of an event: three stored items report 1, an empty list reports 0.
        if(!engineScanner.isScannerThreadRunning() && mListener != null) {
            if(VirusScannerController.getInstance().getAllMalwareItems().size() > 0)
                mListener.onScannerFinished(1);
            else
                mListener.onScannerFinished(0);
        }
        super.onResume();
    }

    /**
     * Only forwards to the host; the click handler has already stopped the engine.
     */
    public void onBtnStopScannerPressed() {
        if (mListener != null) {
            mListener.onStopScanner();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attach fail with a RuntimeException.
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






    /**
     * Starting the scan only when no thread is running means a recreated view, for example after
     * rotation, just keeps showing events from the scan already underway.
     */
    private void initListeners() {
        View view = getView();
        if(view == null)
            return;
        progressBar_step = view.findViewById(R.id.progressBarStep);
        progressBar_scanner = view.findViewById(R.id.progressBar_virus_scanner);
        txv_progress = view.findViewById(R.id.textView_percentage);
        txv_scanner_status = view.findViewById(R.id.textView_virus_scanner_status);
        txv_scanner_step = view.findViewById(R.id.txv_scanner_step);

        Button btn_StopScanner = view.findViewById(R.id.btn_stop_scanner);
        btn_StopScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The engine is stopped first, then the host is told.
                engineScanner.stopEngineScanner();
                onBtnStopScannerPressed();
            }
        });


        // start scanner
        if(!engineScanner.isScannerThreadRunning())
            startScanner();
    }


    /**
     * Resets the bars and texts, then starts the engine task with a fresh ScanConfig carrying the
     * engine's current scan preferences.
     */
    private void startScanner() {
        initProgressBar();
        txv_progress.setText("0%");
        txv_scanner_status.setText("");

        ScanConfig config = new ScanConfig();
        config.setScanPreferences(engineScanner.getScanPreferences());
        engineScanner.startScannerTask(config);
    }


    /**
     * Resets both bars to 0 of 100; used before a scan starts and after a failed one.
     */
    private void initProgressBar() {

        if(getView() == null)
            return;

        progressBar_scanner.setMax(100);
        progressBar_scanner.setProgress(0);

        progressBar_step.setMax(100);
        progressBar_step.setProgress(0);


    }


    /**
     * Runs on the main thread for every progress event; action types other than 1 to 4 update only
     * the scanner bar, the percentage and the step label.
     */
    private void updateScannerProgress(ScannerProgressEvent event) {

        // Leaves early when detached, since the status strings are read through the activity.
        if(getActivity() == null)
            return;

        progressBar_scanner.setMax(event.getMaxProgress());
        progressBar_scanner.setProgress(event.getProgress());

        // Integer math: progress 37 of max 120 gives 3700 / 120 = 30, shown as "30%".
        txv_progress.setText(String.valueOf(event.getProgress()*100/event.getMaxProgress()).concat("%"));
        txv_scanner_step.setText(VirusScannerUtils.getCurrentProgressStep(event.getActionType()));

        String status;
        // Action types 1 to 3 add the package name to the status, and each type moves the step bar
        // to 25, 50, 75 or 100.
        switch(event.getActionType()) {

            case 1:
                // repopulating packages list
                status = getActivity().getString(R.string.virus_creating_pkg_list).concat("\n").concat(event.getPackageName());
                txv_scanner_status.setText(status);
                progressBar_step.setProgress(25);
                break;

            case 2:

                status = getActivity().getString(R.string.virus_scan_scanning).concat("\n").concat(event.getPackageName());
                txv_scanner_status.setText(status);
                progressBar_step.setProgress(50);
                break;

            case 3:

                status = getActivity().getString(R.string.virus_analyzing).concat(event.getPackageName());
                txv_scanner_status.setText(status);
                progressBar_step.setProgress(75);
                break;

            case 4:
                status = getActivity().getString(R.string.virus_asking_cloud);
                txv_scanner_status.setText(status);
                progressBar_step.setProgress(100);
                break;

        }

    }



    /**
     * Status 0 is a completed scan: a non-empty result list reports 1 to the host, an empty one 0.
     * Any other code goes to updateUI.
     */
    private void onScannerFinished(ScannerFinishedEvent event) {

        int statusCode = event.getScannerStatusCode();
        switch (statusCode) {

            case 0:
                if(event.getScannerResultList().size() > 0) {
                    if (mListener != null)
                        mListener.onScannerFinished(1);
                }
                else {
                    if (mListener != null)
                        mListener.onScannerFinished(0);

                }
                break;

            default:
                updateUI(statusCode);
                break;
        }
    }


    /**
     * Shows a message for a non-zero status, then resets the step label, both bars and the
     * percentage, and colours the status text red.
     */
    private void updateUI(int statusCode) {

        if(getView() == null)
            return;

        // Looks up the same view that txv_scanner_status already holds.
        TextView txv_Status = getView().findViewById(R.id.textView_virus_scanner_status);

        switch (statusCode) {

            case -1010:
                txv_Status.setText(R.string.no_internet_connection);
                break;

            case -1011:
                txv_Status.setText(R.string.invalid_incorrect_lickey);
                break;

            case -1008:
            case -1007:
            case -1006:
            case -1005:
            case -1004:
            case -1003:
            case -1002:
            case -1001:
                txv_Status.setText(R.string.virus_incomplete_scan);
            break;

            // These two codes report a finish with result 0 and leave the status text unchanged,
            // but the reset below still runs.
            case -1009:
            case -1000:
                if(mListener != null)
                    mListener.onScannerFinished(0);
            break;

            // Codes not listed get the same incomplete-scan text as -1001 to -1008.
            default:
                txv_Status.setText(R.string.virus_incomplete_scan);
                break;
        }

        txv_scanner_status.setTextColor(BelvatorApp.getAppContext().getResources().getColor(R.color.red_E63C59));
        txv_scanner_step.setText(VirusScannerUtils.getCurrentProgressStep(0));
        initProgressBar();
        txv_progress.setText("0%");
    }





    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called with 1 when malware items remain and 0 when none do.
         */
        void onScannerFinished(int result);
        /**
         * Called after the stop button, once the engine has been stopped.
         */
        void onStopScanner();
    }











    /*EventBus Events ----------------------------- */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScannerProgressEvent(ScannerProgressEvent event) {
        // Delivered on the main thread because the handlers change views.
        updateScannerProgress(event);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScannerFinishedEvent(ScannerFinishedEvent event) {
        onScannerFinished(event);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScannerStart(ScannerStartEvent event) {
        // Only logs; the UI is reset in startScanner instead.
        logger.log("scanner started");
    }
}
