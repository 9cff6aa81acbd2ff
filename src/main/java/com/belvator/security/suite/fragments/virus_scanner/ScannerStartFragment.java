/*
 * Runs the virus-scan start screen. It restores the scan-option checkboxes from
 * ApplicationSettings, saves every change back, and passes the start-button tap to the hosting
 * activity. Listeners are wired in onViewCreated with the start button disabled. onResume then
 * restores the saved checkbox states and calls initEngine, which enables the button and hides the
 * offline option and status text. As an UpdaterCallback it receives engine events and uses
 * runOnUiThread to show a toast, set the status text or collapse the offline option. Progress
 * events swap the shield image.
 */
package com.belvator.security.suite.fragments.virus_scanner;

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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.utils.StaticUtils;
import com.engine.droid.scanner.engine.EngineScanner;
import com.engine.droid.scanner.interfaces.UpdaterCallback;
import com.engine.droid.scanner.utils.ActivityLogUtils;

public class ScannerStartFragment extends Fragment implements UpdaterCallback{

    private final String TAG = "(MSS)"+ScannerStartFragment.class.getSimpleName();
    /**
     * Hosting activity, set in onAttach and cleared in onDetach. It is null outside that window,
     * so every use checks it first.
     */
    private OnFragmentInteractionListener mListener;
    private EngineScanner engineScanner;
    /**
     * Gate for both debug-panel helpers. Unless it is true, they return before touching any view,
     * so the radio buttons and the debug checkbox listener are never wired.
     */
    boolean isDebugPanelAvailable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scanner_start, container, false);
    }

    /**
     * initListeners runs here and not in onCreate because getView() returns the inflated layout
     * only after onCreateView has returned. Called earlier, every getView() check inside would
     * fail and no listener would be set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        initListeners();

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Restoring settings comes before initEngine, and both run on each resume. Because listeners
     * already exist, each setChecked call fires its listener, which writes the same value back to
     * ApplicationSettings. The isPressed check in those listeners keeps these restores out of the
     * activity log.
     */
    @Override
    public void onResume() {

        initPreviousSettings();
        initEngine();

        super.onResume();
    }

    /**
     * Only forwards the tap while attached. A click arriving after onDetach is dropped instead of
     * calling into a released activity.
     */
    private void onButtonStartScanPressed() {
        if (mListener != null) {
            mListener.onBtnStartScanPressed();
        }
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement the listener, so
     * mListener never holds an unrelated object.
     */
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

    /**
     * May be called off the main thread, so the toast is posted through runOnUiThread. For
     * versions "1.0" and "2.0" the text reads "Engine version 1.0 required : 2.0". Nothing is
     * shown once the fragment has no activity.
     */
    @Override
    public void onUpdateEngineRequired(final String currentVersion, final String requiredVersion) {
        if(this.getActivity() != null)
        {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    Toast.makeText(ScannerStartFragment.this.getActivity(), "Engine version "+currentVersion+" required : "+requiredVersion, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Writes the engine message into the status text on the UI thread. The view is checked again
     * inside the runnable because it can be destroyed between posting and running.
     */
    @Override
    public void onUpdaterSuccess(final String message) {
        if(this.getActivity() != null)
        {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if(getView() != null)
                    {
                        TextView scannerStatus = ScannerStartFragment.this.getView().findViewById(R.id.tvScannerStatus);

                        if(scannerStatus != null)
                        {
                            scannerStatus.setText(message);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onUpdated() {
        //not implemented
    }

    @Override
    public void onUpdaterError(String message) {

    }

    /**
     * Reacts only to the one message matched case-insensitively and ignores all others. It
     * re-enables the start button and hides the offline option, its description and the status
     * text. Unchecking the offline box fires its listener, which stores false under
     * "isscanoffline" without logging, since the change was not a user press.
     */
    @Override
    public void onScannerError(final String message) {

        if(this.getActivity() != null)
        {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if(message.equalsIgnoreCase("AVIRA_NA"))
                    {
                        if(getView() != null)
                        {
                            getView().findViewById(R.id.btn_scanner_start_now).setEnabled(true);
                            CheckBox scanOffline = getView().findViewById(R.id.checkBox_scan_offline);
                            scanOffline.setChecked(false);
                            scanOffline.setVisibility(View.GONE);
                            getView().findViewById(R.id.scan_offline_description).setVisibility(View.GONE);
                            getView().findViewById(R.id.tvScannerStatus).setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * The first vararg value is the progress passed to StaticUtils.getShieldImgProgressId, and the
     * returned drawable replaces the shield image. When StaticUtils.isInfoCert() is true, the
     * image is left unchanged.
     */
    @Override
    public void onProgressUpdate(Integer... values) {

        if(StaticUtils.isInfoCert())
        {
            return;
        }

        int imgRes = StaticUtils.getShieldImgProgressId(values[0]);

        if(getView() != null)
        {
            ImageView imgView = getView().findViewById(R.id.imageView_scanner_progress);
            imgView.setImageResource(imgRes);
        }
    }

    /**
     * The start button starts disabled here and is enabled by initEngine in onResume. A tap is
     * therefore possible only after a resume has reset the screen.
     */
    private void initListeners() {

        engineScanner = EngineScanner.getInstance();

        if(getView() != null) {
            Button scanNow = getView().findViewById(R.id.btn_scanner_start_now);
            scanNow.setEnabled(false);
            scanNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onButtonStartScanPressed();
                }
            });

            initListenerForDebugPanel();

            CheckBox scanApps = getView().findViewById(R.id.checkBox_scanApps);

            if(scanApps != null)
            {
                scanApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Keys written here must match those read in initPreviousSettings, or
                        // restored states and saved states drift apart.
                        ApplicationSettings.getInstance().putBoolean(ScannerStartFragment.this.getActivity(), "isvirusscanapps",isChecked);

                        // isPressed separates a real tap from a programmatic setChecked, so only
                        // user changes reach the activity log.
                        if(buttonView.isPressed())
                            ActivityLogUtils.saveSwitchOptionLog(R.string.actlog_scanapps, isChecked);
                    }
                });
            }

            CheckBox scanStorage = getView().findViewById(R.id.checkBox_scan_storage);

            if(scanStorage != null)
            {
                scanStorage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        ApplicationSettings.getInstance().putBoolean(ScannerStartFragment.this.getActivity(), "isvirusscanstorage",isChecked);

                        if(buttonView.isPressed())
                            ActivityLogUtils.saveSwitchOptionLog(R.string.actlog_scanstorage, isChecked);
                    }
                });
            }

            CheckBox scanOffline = getView().findViewById(R.id.checkBox_scan_offline);

            if(scanOffline != null)
            {
                scanOffline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Also reached when onScannerError unchecks the box, which persists false
                        // for the offline option.
                        ApplicationSettings.getInstance().putBoolean(ScannerStartFragment.this.getActivity(), "isscanoffline",isChecked);

                        if(buttonView.isPressed())
                            ActivityLogUtils.saveSwitchOptionLog(R.string.actlog_scan_offline, isChecked);
                    }
                });
            }
        }
    }

    /**
     * Resets the screen to a ready state on every resume. The status text is hidden, the shield
     * shows the full-progress drawable, the start button is enabled, and the offline checkbox and
     * its description are hidden.
     */
    private void initEngine() {

        if(getView() != null)
        {
            TextView scannerStatus = getView().findViewById(R.id.tvScannerStatus);
            ImageView imgView = getView().findViewById(R.id.imageView_scanner_progress);
            Button scanNow = getView().findViewById(R.id.btn_scanner_start_now);
            CheckBox scanOffline = getView().findViewById(R.id.checkBox_scan_offline);
            scannerStatus.setVisibility(View.GONE);
            imgView.setImageResource(R.drawable.shield_with_progress_100);
            scanNow.setEnabled(true);
            scanOffline.setVisibility(View.GONE);
            getView().findViewById(R.id.scan_offline_description).setVisibility(View.GONE);
        }
    }

    /**
     * Missing keys fall back to defaults: apps on, storage off, offline off, debug panel off. The
     * debug checkbox is restored here even when the panel flag is false.
     */
    private void initPreviousSettings()
    {
        if(getView() != null)
        {
            initSettingsForDebugPanel();

            CheckBox scanApps = getView().findViewById(R.id.checkBox_scanApps);

            // Default true, so a fresh install scans apps until the user turns it off.
            boolean isScanAppsMode = ApplicationSettings.getInstance().getBoolean(this.getActivity(), "isvirusscanapps", true);
            scanApps.setChecked(isScanAppsMode);

            CheckBox scanStorage = getView().findViewById(R.id.checkBox_scan_storage);

            boolean isScanExternalStorage = ApplicationSettings.getInstance().getBoolean(this.getActivity(), "isvirusscanstorage", false);
            scanStorage.setChecked(isScanExternalStorage);

            CheckBox scanOffline = getView().findViewById(R.id.checkBox_scan_offline);

            boolean isScanOffline = ApplicationSettings.getInstance().getBoolean(this.getActivity(), "isscanoffline", false);
            scanOffline.setChecked(isScanOffline);

            CheckBox debugPanel = getView().findViewById(R.id.checkBox_debug_panel);

            boolean isDebugEngine = ApplicationSettings.getInstance().getBoolean(this.getActivity(), "isdebugenginepanelenabled", false);

            debugPanel.setChecked(isDebugEngine);
        }
    }

    /**
     * Reads the three scanner-type flags and the debug-panel flag. Remote defaults to true and the
     * other two to false, so with nothing stored only the remote option is checked.
     */
    private void initSettingsForDebugPanel(){

        if(!isDebugPanelAvailable)
            return;

        if(getView() != null)
        {
            RadioButton radBtnScannerTypeLocal = getView().findViewById(R.id.radioBtnScannerTypeLocal);
            RadioButton radBtnscannerTypeRemote = getView().findViewById(R.id.radioBtnscannerTypeRemote);
            RadioButton radBtnscannerTypeLocalAndRemote = getView().findViewById(R.id.radioBtnscannerTypeLocalAndRemote);

            boolean isLocal = ApplicationSettings.getInstance().getBoolean(this.getActivity(), "islocalscan", false);
            boolean isRemote = ApplicationSettings.getInstance().getBoolean(this.getActivity(), "isremotescan", true);
            boolean isLocalAndRemote = ApplicationSettings.getInstance().getBoolean(this.getActivity(), "islocalandremotescan", false);
            boolean isDebugEngine = ApplicationSettings.getInstance().getBoolean(this.getActivity(), "isdebugenginepanelenabled", false);

            CheckBox debugPanel = getView().findViewById(R.id.checkBox_debug_panel);
            debugPanel.setChecked(isDebugEngine);

            // Each radio button is checked for null, so a layout without some of them still
            // restores the rest.
            if(radBtnScannerTypeLocal != null)
                radBtnScannerTypeLocal.setChecked(isLocal);

            if(radBtnscannerTypeRemote != null)
                radBtnscannerTypeRemote.setChecked(isRemote);

            if(radBtnscannerTypeLocalAndRemote != null)
                radBtnscannerTypeLocalAndRemote.setChecked(isLocalAndRemote);
        }
    }

    /**
     * Toggling the debug checkbox saves the choice and shows the scanner-type layout. Clearing it
     * uses INVISIBLE, which hides the layout but keeps its space.
     */
    private void initListenerForDebugPanel(){

        if(!isDebugPanelAvailable)
            return;

        if(getView() != null)
        {
            CheckBox debugPanel = getView().findViewById(R.id.checkBox_debug_panel);

            debugPanel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The view is checked again because the listener can fire after the view has
                    // been destroyed.
                    if(getView() != null)
                    {
                        ApplicationSettings.getInstance().putBoolean(ScannerStartFragment.this.getActivity(), "isdebugenginepanelenabled", isChecked);

                        if(isChecked)
                            getView().findViewById(R.id.scannerTypeLayout).setVisibility(View.VISIBLE);
                        else
                            getView().findViewById(R.id.scannerTypeLayout).setVisibility(View.INVISIBLE);
                    }
                }
            });

            // Each radio listener writes only its own key, so the three scanner-type flags are
            // stored independently of one another.
            RadioButton radBtnScannerTypeLocal = getView().findViewById(R.id.radioBtnScannerTypeLocal);

            if(radBtnScannerTypeLocal != null)
            {
                radBtnScannerTypeLocal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ApplicationSettings.getInstance().putBoolean(ScannerStartFragment.this.getActivity(), "islocalscan", isChecked);
                    }
                });
            }

            RadioButton radBtnscannerTypeRemote = getView().findViewById(R.id.radioBtnscannerTypeRemote);

            if(radBtnscannerTypeRemote != null)
            {
                radBtnscannerTypeRemote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ApplicationSettings.getInstance().putBoolean(ScannerStartFragment.this.getActivity(), "isremotescan", isChecked);
                    }
                });
            }

            RadioButton radBtnscannerTypeLocalAndRemote = getView().findViewById(R.id.radioBtnscannerTypeLocalAndRemote);

            if(radBtnscannerTypeLocalAndRemote != null)
            {
                radBtnscannerTypeLocalAndRemote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ApplicationSettings.getInstance().putBoolean(ScannerStartFragment.this.getActivity(), "islocalandremotescan", isChecked);
                    }
                });
            }
        }
    }

    /**
     * Must be implemented by the hosting activity, as enforced in onAttach. It receives the
     * start-scan tap.
     */
    public interface OnFragmentInteractionListener {
        void onBtnStartScanPressed();
    }
}
