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

/**
 * Start screen for a scan. The scan options are stored in PrefsManager, and the start request is
 * passed to the host through StartListener.
 */
public class ScannerStartFragment extends Fragment {

    private final String tag = "(MSS)" + ScannerStartFragment.class.getSimpleName();
    private StartListener startListener;


    private ScanManager scanManager ;


    /**
     * While false, the debug panel bindings and restoreScannerType return without doing anything.
     */
    boolean debugPanelVisible =   false;


    /**
     * This re-enables the start button that bindScanControls disables. The offline checkbox and
     * its description are hidden here every time.
     */
    private void resetScanStatusViews() {

        if (W() != null) {
            TextView timerView = (TextView) W().findViewById(R.id.tvScannerStatus);
            ImageView scanningImage = (ImageView) W().findViewById(R.id.imageView_scanner_progress);
            Button scanNowButton = (Button) W().findViewById(R.id.btn_scanner_start_now);
            CheckBox checkBoxOffline = (CheckBox) W().findViewById(R.id.checkBox_scan_offline);

            timerView.setVisibility(View.GONE);
            scanningImage.setImageResource(R.drawable.ic_shield_check);
            scanNowButton.setEnabled(true);

            checkBoxOffline.setVisibility(View.GONE);
            W().findViewById(R.id.scan_offline_description).setVisibility(View.GONE);
        }

    }

    /**
     * checkbox listeners
     */


    private void bindDebugPanelControls() {

        if(!debugPanelVisible)
            return;

        if (W() != null) {
            CheckBox checkBoxDebugPanel = (CheckBox) W().findViewById(R.id.checkBox_debug_panel);

            checkBoxDebugPanel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(W() != null) {
                        // INVISIBLE keeps the space of scannerTypeLayout when the panel is off.
                        PrefsManager.getInstance().putBoolean(l(), "isdebugenginepanelenabled", isChecked);

                        if(isChecked)
                        {
                             W().findViewById(R.id.scannerTypeLayout).setVisibility(View.VISIBLE);
                        }else{
                             W().findViewById(R.id.scannerTypeLayout).setVisibility(View.INVISIBLE);
                        }
                    }

                }
            });


            CompoundButton  radioBtnScannerTypeLocal = (RadioButton) W().findViewById(R.id.radioBtnScannerTypeLocal);
            if(radioBtnScannerTypeLocal != null) {
                radioBtnScannerTypeLocal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each scanner-type button writes its own key, so the three keys are
                        // stored independently of each other.
                        PrefsManager.getInstance().putBoolean(l(), "islocalscan", isChecked);
                    }
                });
            }

            CompoundButton  radioBtnScannerTypeRemote = (RadioButton) W().findViewById(R.id.radioBtnscannerTypeRemote);
            if(radioBtnScannerTypeRemote != null) {
                radioBtnScannerTypeRemote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PrefsManager.getInstance().putBoolean(l(), "isremotescan", isChecked);
                    }
                });
            }


            CompoundButton  radioBtnScannerTypeLocalAndRemote = (RadioButton) W().findViewById(R.id.radioBtnscannerTypeLocalAndRemote);
            if(radioBtnScannerTypeLocalAndRemote != null) {
                radioBtnScannerTypeLocalAndRemote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PrefsManager.getInstance().putBoolean(l(), "islocalandremotescan", isChecked);
                    }
                });
            }



        }
    }


    /**
     * UI listeners
     */
    private void bindScanControls() {

        // The start button, debug panel and option checkboxes are bound only when W() is not null.
        scanManager = ScanManager.getInstance();



        if (W() != null) {

            Button scanStartButton = (Button) W().findViewById(R.id.btn_scanner_start_now);

            //disabled here, enabled again in resetScanStatusViews
            scanStartButton.setEnabled(false);
            scanStartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyStartScan();
                }
            });

            // This returns at once while debugPanelVisible is false.
            bindDebugPanelControls();

            CheckBox checkBoxApps = (CheckBox) W().findViewById(R.id.checkBox_scanApps);
            if (checkBoxApps != null) {
                // These listeners also fire when restoreScanOptions calls setChecked. The same
                // value is then written back, and isPressed keeps that change out of the action
                // log.
                checkBoxApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PrefsManager.getInstance().putBoolean(l(), "isvirusscanapps", isChecked);
                        if (buttonView.isPressed()) // log only when the user changed it
                            ActionLog.logSetting(R.string.actlog_scanapps, isChecked);

                    }
                });
            }


            CheckBox checkBoxStorage = (CheckBox) W().findViewById(R.id.checkBox_scan_storage);
            if (checkBoxStorage != null) {
                checkBoxStorage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PrefsManager.getInstance().putBoolean(l(), "isvirusscanstorage", isChecked);
                        if (buttonView.isPressed())
                            ActionLog.logSetting(R.string.actlog_scanstorage, isChecked);
                    }
                });
            }

            CheckBox checkBoxOffline = (CheckBox) W().findViewById(R.id.checkBox_scan_offline);

            if (checkBoxOffline != null) {
                checkBoxOffline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PrefsManager.getInstance().putBoolean(l(), "isscanoffline", isChecked);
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
        // With nothing stored, apps are scanned, while storage, offline and the debug panel are
        // off.
        if (W() != null) {

            restoreScannerType();
            boolean isScanApps = PrefsManager.getInstance().getBoolean(l(), "isvirusscanapps", true);
            CheckBox checkBoxApps = (CheckBox) W().findViewById(R.id.checkBox_scanApps);
            checkBoxApps.setChecked(isScanApps);


            boolean isScanStorage = PrefsManager.getInstance().getBoolean(l(), "isvirusscanstorage", false);
            CheckBox checkBoxStorage = (CheckBox) W().findViewById(R.id.checkBox_scan_storage);
            checkBoxStorage.setChecked(isScanStorage);


            boolean isScanOffline = PrefsManager.getInstance().getBoolean(l(), "isscanoffline", false);
            CheckBox checkBoxOffline = (CheckBox) W().findViewById(R.id.checkBox_scan_offline);
            checkBoxOffline.setChecked(isScanOffline);



            boolean isDebugPanelEnable = PrefsManager.getInstance().getBoolean(l(), "isdebugenginepanelenabled", false);
            // This is set here even while debugPanelVisible is false. restoreScannerType sets it
            // again when it is true.
            CheckBox checkBox_debug_panel = (CheckBox) W().findViewById(R.id.checkBox_debug_panel);
            checkBox_debug_panel.setChecked(isDebugPanelEnable);


        }
    }


    private void restoreScannerType() {

        if(!debugPanelVisible)
            return;

        if (W() != null) {

            RadioButton radioBtnScannerTypeLocal = (RadioButton) W().findViewById(R.id.radioBtnScannerTypeLocal);
            RadioButton radioBtnScannerTypeRemote =(RadioButton) W().findViewById(R.id.radioBtnscannerTypeRemote);
            RadioButton radioBtnScannerTypeLocalAndRemote =(RadioButton) W().findViewById(R.id.radioBtnscannerTypeLocalAndRemote);


            // With nothing stored, only the remote type is checked.
            boolean isLocalScanEnabled =  PrefsManager.getInstance().getBoolean(l(), "islocalscan", false);
            boolean isRemoteScanEnabled =  PrefsManager.getInstance().getBoolean(l(), "isremotescan", true);
            boolean isLocalAndRemoteScanEnabled =  PrefsManager.getInstance().getBoolean(l(), "islocalandremotescan", false);
            boolean isDebugPanelEnable = PrefsManager.getInstance().getBoolean(l(), "isdebugenginepanelenabled", false);
         CheckBox   checkBoxDebugPanel = (CheckBox) W().findViewById(R.id.checkBox_debug_panel);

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
     * startListener is null before attach and after w0, and the click is then ignored.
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
    public void J0() {
        // Options are restored first, then the status views are reset, which re-enables the start
        // button.
        restoreScanOptions();
        resetScanStatusViews();
        super.J0();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        bindScanControls();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement StartListener.
        if (context instanceof StartListener) {
            startListener = (StartListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void o0(Bundle savedInstanceState) {

        super.o0(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scanner_start, container, false);
    }


    @Override
    public void w0() {
        super.w0();
        startListener = null;
    }


    /**
     * Implemented by the host activity to start a scan.
     */
    public interface StartListener {
         /**
          * Called on the UI thread when the start button is clicked.
          */
         void onStartScan();
    }
}
