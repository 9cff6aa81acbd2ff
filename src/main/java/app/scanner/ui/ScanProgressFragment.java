/*
 * Shows a malware scan in progress and reports its outcome to the host activity. Once the view
 * exists, bindViews wires the views and the stop button, and it starts a scan through the shared
 * ScanManager unless a scan thread is already running. Between onStart and onStop, the fragment is
 * subscribed to EventBus. Progress events then update the two bars and the text views. A finish
 * event is turned into a threats-found flag for the host through ScanListener, or into an error
 * display. The host must implement ScanListener, and onCreate must run before the view is created,
 * because bindViews reads scanManager.
 */
package app.scanner.ui;

import dialog.DialogFactory;
import event.ScanFinishedEvent;
import event.ScanProgressEvent;
import event.ScanStartedEvent;
import app.storage.MalwareDao;
import app.util.Logger;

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

import model.ScanSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import scanner.ScanManager;

public class ScanProgressFragment extends Fragment {
    private final Logger logger = Logger.getLogger("(MSS)" + ScanProgressFragment.class.getSimpleName());
    private ProgressBar stepProgressBar;
    private ProgressBar scanProgressBar;
    private TextView percentageText;
    private TextView statusText;
    private TextView stepText;
    /**
     * Singleton taken in onCreate. Because it is shared, isScanThreadRunning also reflects a scan
     * started before this fragment was created.
     */
    private ScanManager scanManager;
    /**
     * The host activity, set in onAttach and cleared in onDetach, so every use checks for null.
     */
    private ScanListener listener;

    /**
     * Binds the views and may start a scan, so scanManager must already have been set by onCreate.
     */
    private void bindViews() {
        View view = getView();

        if (view == null) {
            return;
        }

        stepProgressBar = view.findViewById(R.id.progressBarStep);
        scanProgressBar = view.findViewById(R.id.progressBar_virus_scanner);
        percentageText = view.findViewById(R.id.textView_percentage);
        statusText = view.findViewById(R.id.textView_virus_scanner_status);
        stepText = view.findViewById(R.id.txv_scanner_step);

        Button btnStopScanner = view.findViewById(R.id.btn_stop_scanner);

        // Stopping the scan comes before telling the host, so the manager has already been asked
        // to stop when onScanStopRequested runs.
        btnStopScanner.setOnClickListener(v -> onStopClicked(v));

        // Start a new scan unless one is already running
        if (!scanManager.isScanThreadRunning()) {
            startScan();
        }
    }

    /**
     * Both bars go to 0 of 100. That scale matches the 25/50/75/100 step values, and the scan
     * bar's max is replaced by each progress event anyway.
     */
    private void resetProgressBars() {
        if (getView() != null) {
            scanProgressBar.setMax(100);
            scanProgressBar.setProgress(0);
            stepProgressBar.setMax(100);
            stepProgressBar.setProgress(0);
        }
    }

    private void onStopClicked(View v) {
        scanManager.stopScan();
        notifyScanStopped();
    }

    /**
     * Code 0 is a finished scan. The listener receives a flag, not a count: 3 threats give 1, an
     * empty list gives 0. Any other code goes to showScanError.
     */
    private void handleScanFinished(ScanFinishedEvent scanFinishedEvent) {
        switch (scanFinishedEvent.getResultCode()) {
            case 0:
                if (scanFinishedEvent.getThreats().size() > 0) {
                    if (listener != null) {
                        listener.setThreatsFound(1);
                    }
                } else {
                    if (listener != null) {
                        listener.setThreatsFound(0);
                    }
                }
                break;
            default:
                showScanError(scanFinishedEvent.getResultCode());
                break;
        }
    }

    /**
     * Clears the display first. Then it passes the manager's current scan mode as the settings
     * version, so the scan uses the same mode the manager already holds.
     */
    private void startScan() {
        resetProgressBars();
        percentageText.setText("0%");
        statusText.setText("");
        ScanSettings scanSettings = new ScanSettings();
        scanSettings.setVersion(scanManager.getScanMode());
        scanManager.startScan(scanSettings);
    }

    private void updateScanProgress(ScanProgressEvent scannerProgressEvent) {
        // When getActivity() returns null, the whole update is skipped, including the bars.
        if (getActivity() != null) {
            String statusTextToSet;
            scanProgressBar.setMax(scannerProgressEvent.getMax());
            scanProgressBar.setProgress(scannerProgressEvent.getProgress());
            // Progress is multiplied before the integer division, so 37 of 120 gives 3700 / 120 =
            // 30, shown as "30%". getMax() must be nonzero here.
            final String percent = String.valueOf(scannerProgressEvent.getProgress() * 100 / scannerProgressEvent.getMax()).concat("%");
            percentageText.setText(percent);
            stepText.setText(DialogFactory.getStepLabel(scannerProgressEvent.getStep()));

            // Each scan step advances the step progress bar by a quarter
            switch (scannerProgressEvent.getStep()) {
                // For steps 1 and 2, the event message goes on a new line below the step's status
                // label.
                case 1:
                    statusTextToSet = getActivity().getString(R.string.virus_creating_pkg_list)
                            .concat("\n")
                            .concat(scannerProgressEvent.getMessage());
                    statusText.setText(statusTextToSet);
                    stepProgressBar.setProgress(25);
                    break;
                case 2:
                    statusTextToSet = getActivity().getString(R.string.virus_scan_scanning)
                            .concat("\n")
                            .concat(scannerProgressEvent.getMessage());
                    statusText.setText(statusTextToSet);
                    stepProgressBar.setProgress(50);
                    break;
                case 3:

                    // For this step, the message follows the label directly, with no line break.
                    statusTextToSet = getActivity().getString(R.string.virus_analyzing).concat(scannerProgressEvent.getMessage());
                    statusText.setText(statusTextToSet);
                    stepProgressBar.setProgress(75);
                    break;
                case 4:
                    // The last step shows only its label; the event's message is not shown.
                    statusTextToSet = getActivity().getString(R.string.virus_asking_cloud);
                    statusText.setText(statusTextToSet);
                    stepProgressBar.setProgress(100);
                    break;
                // Any other step leaves the status text and step bar as they were, though the scan
                // bar, percentage and step label were already updated above.
                default:
                    break;
            }
        }
    }

    /**
     * Codes -1000 and -1009 report zero threats to the host and set no status message. Codes -1010
     * and -1011 show specific messages, and any other code shows the incomplete-scan text. Every
     * code then gets the red status colour, the step-0 label and reset bars.
     */
    private void showScanError(int resultCode) {
        if (getView() != null){
            // This looks up the same view id as statusText, so both names refer to one status
            // view.
            final TextView txvStatus = getView().findViewById(R.id.textView_virus_scanner_status);
            switch (resultCode) {
                case -1000:
                case -1009:
                    if (listener != null) {
                        listener.setThreatsFound(0);
                    }
                    break;
                case -1010:
                    txvStatus.setText(R.string.no_internet_connection);
                    break;
                case -1011:
                    txvStatus.setText(R.string.invalid_incorrect_lickey);
                    break;
                default:
                    txvStatus.setText(R.string.virus_incomplete_scan);
            }
            // This runs after the switch, so the red colour is also applied for the two codes that
            // report zero threats.
            statusText.setTextColor(BelvatorApp.getContext().getResources().getColor(R.color.red_E63C59));
            stepText.setText(DialogFactory.getStepLabel(0));
            resetProgressBars();
            percentageText.setText("0%");
        }
    }

    // Reports the stored threats to the host when no scan is running
    @Override
    public void onResume() {
        if (!scanManager.isScanThreadRunning() && listener != null) {
            // The stored malware count is reduced to the same 1/0 flag that handleScanFinished
            // sends. While a scan is running, the finish event reports the result instead.
            if (MalwareDao.getInstance().getAllMalware().size() > 0) {
                listener.setThreatsFound(1);
            } else {
                listener.setThreatsFound(0);
            }
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This must stay paired with the unregister in onStop, because EventBus throws when an already
        // registered subscriber registers again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Progress and finish events posted while the fragment is stopped are not delivered to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getView() already returns the view from onCreateView at this point, so bindViews can
        // find its children.
        bindViews();
        super.onViewCreated(view, savedInstanceState);
    }

    public void notifyScanStopped() {
        if (listener != null) {
            listener.onScanStopRequested();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScanListener) {
            listener = (ScanListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onViewCreated, where bindViews calls isScanThreadRunning on it.
        scanManager = ScanManager.getInstance();
    }

    /**
     * MAIN delivery runs the handler on the UI thread, so it may touch views even when the scan
     * posts from a worker thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScannerFinishedEvent(ScanFinishedEvent scanFinishedEvent) {
        handleScanFinished(scanFinishedEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScannerProgressEvent(ScanProgressEvent scannerProgressEvent) {
        updateScanProgress(scannerProgressEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScannerStart(ScanStartedEvent event) {
        logger.log("scanner started");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment manager adds the view to the container itself, hence attachToRoot is false.
        return inflater.inflate(R.layout.fragment_scanner_progress, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Later events and stop clicks then skip host callbacks.
        listener = null;
    }

    public interface ScanListener {
        /**
         * Called by this fragment only with 1, meaning threats exist, or 0, meaning none.
         */
        void setThreatsFound(int threatsFound);

        /**
         * Called after scanManager.stopScan when the stop button is pressed, or whenever
         * notifyScanStopped is invoked.
         */
        void onScanStopRequested();
    }
}
