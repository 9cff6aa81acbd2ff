/*
 * Start screen for a scan. Option checkboxes read and write boolean preferences through
 * PrefsManager, and the start button passes the click to the host activity's StartListener.
 * onViewCreated binds the listeners first and disables the start button. Each onResume then
 * restores the checkbox states from preferences and resets the status views, which enables the
 * button again. The debug panel listener and the scanner type radio buttons are handled only when
 * debugPanelVisible is true.
 */
package app.scanner.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvator.security.suite.R;

import prefs.PrefsManager;
import log.ActionLog;
import scanner.ScanManager;

public class ScannerStartFragment extends Fragment {

    private final String tag = "(MSS)" + ScannerStartFragment.class.getSimpleName();
    private StartListener startListener;


    private ScanManager scanManager ;


    /**
     * Gates bindDebugPanelControls and restoreScannerType; while it is false, the debug checkbox
     * listener and the radio buttons are left alone, though restoreScanOptions still sets the
     * debug checkbox state.
     */
    boolean debugPanelVisible =   false;


    /**
     * Puts the status area back to its idle look on each resume: timer hidden, shield icon shown,
     * start button enabled, offline option and its description hidden.
     */
    private void resetScanStatusViews() {

        if (getView() != null) {
            TextView timerView = (TextView) getView().findViewById(R.id.tvScannerStatus);
            ImageView scanningImage = (ImageView) getView().findViewById(R.id.imageView_scanner_progress);
            Button scanNowButton = (Button) getView().findViewById(R.id.btn_scanner_start_now);
            CheckBox checkBoxOffline = (CheckBox) getView().findViewById(R.id.checkBox_scan_offline);

            timerView.setVisibility(View.GONE);
            scanningImage.setImageResource(R.drawable.ic_shield_check);
            scanNowButton.setEnabled(true);

            // The offline checkbox is hidden here even though restoreScanOptions set its checked
            // state just before.
            checkBoxOffline.setVisibility(View.GONE);
            getView().findViewById(R.id.scan_offline_description).setVisibility(View.GONE);
        }

    }

    /**
     * checkbox listeners
     */


    private void bindDebugPanelControls() {

        if(!debugPanelVisible)
            return;

        if (getView() != null) {
            CheckBox checkBoxDebugPanel = (CheckBox) getView().findViewById(R.id.checkBox_debug_panel);

            checkBoxDebugPanel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(getView() != null) {
                        // Written on every change, including one caused by setChecked in
                        // restoreScannerType or restoreScanOptions.
                        PrefsManager.getInstance().putBoolean(getActivity(), "isdebugenginepanelenabled", isChecked);

                        // Checking shows the scanner type layout; unchecking hides it with
                        // INVISIBLE, which keeps its space in the layout.
                        if(isChecked)
                        {
                             getView().findViewById(R.id.scannerTypeLayout).setVisibility(View.VISIBLE);
                        }else{
                             getView().findViewById(R.id.scannerTypeLayout).setVisibility(View.INVISIBLE);
                        }
                    }

                }
            });


            // The radio buttons are null-checked because findViewById returns null when the layout
            // has no view with that ID.
            CompoundButton  radioBtnScannerTypeLocal = (RadioButton) getView().findViewById(R.id.radioBtnScannerTypeLocal);
            if(radioBtnScannerTypeLocal != null) {
                radioBtnScannerTypeLocal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each radio button writes only its own checked state under its own key,
                        // and restoreScannerType reads the three keys back one by one.
                        PrefsManager.getInstance().putBoolean(getActivity(), "islocalscan", isChecked);
                    }
                });
            }

            CompoundButton  radioBtnScannerTypeRemote = (RadioButton) getView().findViewById(R.id.radioBtnscannerTypeRemote);
            if(radioBtnScannerTypeRemote != null) {
                radioBtnScannerTypeRemote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PrefsManager.getInstance().putBoolean(getActivity(), "isremotescan", isChecked);
                    }
                });
            }


            CompoundButton  radioBtnScannerTypeLocalAndRemote = (RadioButton) getView().findViewById(R.id.radioBtnscannerTypeLocalAndRemote);
            if(radioBtnScannerTypeLocalAndRemote != null) {
                radioBtnScannerTypeLocalAndRemote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PrefsManager.getInstance().putBoolean(getActivity(), "islocalandremotescan", isChecked);
                    }
                });
            }



        }
    }


    /**
     * UI listeners
     */
    private void bindScanControls() {

        // The start button, debug panel and option checkboxes are bound only when getView() is not null.
        scanManager = ScanManager.getInstance();



        // Listeners are bound here before onResume calls restoreScanOptions, so the setChecked
        // calls made there also reach these listeners.
        if (getView() != null) {

            Button scanStartButton = (Button) getView().findViewById(R.id.btn_scanner_start_now);

            //disabled here, enabled again in resetScanStatusViews
            scanStartButton.setEnabled(false);
            scanStartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only forwards to notifyStartScan; no scan work happens in this
                    // fragment.
                    notifyStartScan();
                }
            });

            // Returns at once unless debugPanelVisible is true.
            bindDebugPanelControls();

            CheckBox checkBoxApps = (CheckBox) getView().findViewById(R.id.checkBox_scanApps);
            if (checkBoxApps != null) {
                // Each checkbox saves its state under its own preference key; programmatic changes
                // are saved too, but only presses by the user reach ActionLog.
                checkBoxApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PrefsManager.getInstance().putBoolean(getActivity(), "isvirusscanapps", isChecked);
                        if (buttonView.isPressed()) // log only when the user changed it
                            ActionLog.logSetting(R.string.actlog_scanapps, isChecked);

                    }
                });
            }


            CheckBox checkBoxStorage = (CheckBox) getView().findViewById(R.id.checkBox_scan_storage);
            if (checkBoxStorage != null) {
                checkBoxStorage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PrefsManager.getInstance().putBoolean(getActivity(), "isvirusscanstorage", isChecked);
                        if (buttonView.isPressed())
                            ActionLog.logSetting(R.string.actlog_scanstorage, isChecked);
                    }
                });
            }

            CheckBox checkBoxOffline = (CheckBox) getView().findViewById(R.id.checkBox_scan_offline);

            // The null checks let a layout without one of these options still bind the others.
            if (checkBoxOffline != null) {
                checkBoxOffline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PrefsManager.getInstance().putBoolean(getActivity(), "isscanoffline", isChecked);
                        if (buttonView.isPressed())
                            ActionLog.logSetting(R.string.actlog_scan_offline, isChecked);
                    }
                });
            }
        }

    }

    /**
     * update view
     */
    private void restoreScanOptions() {
        // Reads each option with its default and sets its checkbox; the defaults are apps on,
        // storage off, offline off and debug panel off, so a fresh install shows only the apps
        // option checked.
        if (getView() != null) {

            // The scanner type is restored first; that call returns early when debugPanelVisible
            // is false.
            restoreScannerType();
            boolean isScanApps = PrefsManager.getInstance().getBoolean(getActivity(), "isvirusscanapps", true);
            CheckBox checkBoxApps = (CheckBox) getView().findViewById(R.id.checkBox_scanApps);
            // setChecked fires the listener from bindScanControls only when the state changes, and
            // that listener writes the same value back; isPressed is false then, so nothing is
            // logged.
            checkBoxApps.setChecked(isScanApps);


            boolean isScanStorage = PrefsManager.getInstance().getBoolean(getActivity(), "isvirusscanstorage", false);
            CheckBox checkBoxStorage = (CheckBox) getView().findViewById(R.id.checkBox_scan_storage);
            checkBoxStorage.setChecked(isScanStorage);


            boolean isScanOffline = PrefsManager.getInstance().getBoolean(getActivity(), "isscanoffline", false);
            CheckBox checkBoxOffline = (CheckBox) getView().findViewById(R.id.checkBox_scan_offline);
            checkBoxOffline.setChecked(isScanOffline);



            boolean isDebugPanelEnable = PrefsManager.getInstance().getBoolean(getActivity(), "isdebugenginepanelenabled", false);
            CheckBox checkBox_debug_panel = (CheckBox) getView().findViewById(R.id.checkBox_debug_panel);
            // Unlike the checkboxes in bindScanControls, this one is used without a null check, so
            // the layout must contain it.
            checkBox_debug_panel.setChecked(isDebugPanelEnable);


        }
    }


    private void restoreScannerType() {

        if(!debugPanelVisible)
            return;

        if (getView() != null) {

            RadioButton radioBtnScannerTypeLocal = (RadioButton) getView().findViewById(R.id.radioBtnScannerTypeLocal);
            RadioButton radioBtnScannerTypeRemote =(RadioButton) getView().findViewById(R.id.radioBtnscannerTypeRemote);
            RadioButton radioBtnScannerTypeLocalAndRemote =(RadioButton) getView().findViewById(R.id.radioBtnscannerTypeLocalAndRemote);


            // Remote scan defaults to true and the other two to false, so with no saved choice
            // only the remote button is checked.
            boolean isLocalScanEnabled =  PrefsManager.getInstance().getBoolean(getActivity(), "islocalscan", false);
            boolean isRemoteScanEnabled =  PrefsManager.getInstance().getBoolean(getActivity(), "isremotescan", true);
            boolean isLocalAndRemoteScanEnabled =  PrefsManager.getInstance().getBoolean(getActivity(), "islocalandremotescan", false);
            boolean isDebugPanelEnable = PrefsManager.getInstance().getBoolean(getActivity(), "isdebugenginepanelenabled", false);
         CheckBox   checkBoxDebugPanel = (CheckBox) getView().findViewById(R.id.checkBox_debug_panel);

            checkBoxDebugPanel.setChecked(isDebugPanelEnable);

            if(radioBtnScannerTypeLocal != null )
            {
                radioBtnScannerTypeLocal.setChecked(isLocalScanEnabled);
            }
            if(radioBtnScannerTypeRemote != null )
            {
                radioBtnScannerTypeRemote.setChecked(isRemoteScanEnabled);
            }
            if(radioBtnScannerTypeLocalAndRemote != null)
            {
                radioBtnScannerTypeLocalAndRemote.setChecked(isLocalAndRemoteScanEnabled);
            }
        }
    }


    /**
     * startListener is null before attach and after onDetach, and the click is then ignored.
     */
    private void notifyStartScan()
    {
        if(startListener != null)
            startListener.onStartScan();

    }

    /**
     * life cycle -callbacks
     */
    @Override
    public void onResume() {
        // Options are restored first; the status reset then enables the start button that
        // bindScanControls disabled.
        restoreScanOptions();
        resetScanStatusViews();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Listeners are bound before super.onViewCreated and before any onResume, so later
        // restores go through them.
        bindScanControls();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement StartListener throws at once.
        if (context instanceof StartListener) {
            startListener = (StartListener) context;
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
        // All view IDs looked up in this class come from this layout.
        return inflater.inflate(R.layout.fragment_scanner_start, container, false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        startListener = null;
    }


    /**
     * Implemented by the host activity to start a scan.
     */
    public interface StartListener {
         /**
          * Called on each start button click while the fragment is attached.
          */
         void onStartScan();
    }
}
