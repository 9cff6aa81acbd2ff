/*
 * Runs malware scans of installed apps and storage files on a background thread. It sends the
 * collected items in batches to a remote service and reports through EventBus events and
 * notifications. One shared instance holds the per-scan state. startScannerTask stores the config;
 * the thread then resets state, clears stored malware items, collects items through PackageHelper,
 * picks an engine type and, for type 20, calls startRemoteScan. Outcomes are reported through
 * postScannerFinishedEvent. stopEngineScanner may run on another thread and sets a shared flag
 * that mutes later progress and finished events from the scan thread.
 */
package com.engine.droid.scanner.engine;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.controller.VirusScannerController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.VirusItem;
import com.belvator.security.suite.events.ScannerFinishedEvent;
import com.belvator.security.suite.events.ScannerProgressEvent;
import com.belvator.security.suite.events.ScannerStartEvent;
import com.belvator.security.suite.gateway.Gateway;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;
import com.engine.droid.scanner.common.JsonHelper;
import com.engine.droid.scanner.common.PackageHelper;
import com.engine.droid.scanner.entities.MalwareInfoRequest;
import com.engine.droid.scanner.entities.MalwareResult;
import com.engine.droid.scanner.entities.ScanConfig;
import com.engine.droid.scanner.notifications.NotificationsScan;
import com.engine.droid.scanner.utils.ActivityLogUtils;
import com.engine.droid.scanner.utils.VirusScannerUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class EngineScanner {
    private final Logger logger = Logger.withTag("(MSS)" + EngineScanner.class.getSimpleName());

    public static final String AVIRA_NOT_AVAILABLE = "AVIRA_NA";

    private static final String PRODUCT_CODE = "62465";
    private static EngineScanner instance = null;
    /*engine type scanner
     *
     * */
    private int defaultEngineType = 20;
    /**
     * Engine type resolved again for each scan on the scanner thread; only the value 20 leads to
     * startRemoteScan.
     */
    private int engineType;
    /*helper class to get installed apps and storage files to scan
     *
     * */
    private PackageHelper packageHelper;
    /*
     *
     * this list used to process scan result
     * */
    private ArrayList<MalwareResult> malwareResultList;
    /*list of installed and storage package to scan */
    private List<MalwareInfoRequest> malwareInfoRequestList;
    /*helper to create json request from item list */
    private JsonHelper jsonHelper;
    /*this flag when user stopped the scan and used to remove notifications */
    private AtomicBoolean stopScanLoop = new AtomicBoolean(false);
    /*current running thread*/
    private Thread scannerThread = null;
    /*used to set scan notifications*/
    private ScanConfig currentScanConfig;
    private int nofFilesScanned;
    /**
     * Number of items collected for the current scan, set once collection succeeds;
     * startRemoteScan does nothing when it is zero.
     */
    private int nofEntityToScan;
    /*max of packageName to sent for one request*/
    public static final int FILE_TO_SEND_EACH_REQUEST = 1000;

    private EngineScanner() {

    }

    /**
     * Creates the instance on the first call; every later caller shares its scan thread, stop flag
     * and config.
     */
    public static EngineScanner getInstance() {
        if (instance == null) {
            instance = new EngineScanner();
        }
        return instance;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Runs at the start of every scanner thread before collection. The stop flag is replaced with
     * a fresh false one, so a stop from an earlier scan does not mute this one. It also stores the
     * start time as lastScanTime and deletes stored malware items, so the previous scan's findings
     * are gone before new results are saved.
     */
    private void initScannerVariables() {
        malwareInfoRequestList = new ArrayList<>();
        malwareResultList = new ArrayList<>();
        stopScanLoop = new AtomicBoolean(false);
        nofFilesScanned = 0;
        nofEntityToScan = 0;
        saveScanStartTime();

        /*delete all from malwareItem  db before scan*/
        VirusScannerController.getInstance().deleteAllMalwareItems();
    }


    /**
     * start scanner with synchronized to avoid running many threads of scan at the same time.
     */
    public synchronized void startScannerTask(ScanConfig scanConfig) {
        // Because the method is synchronized and checks liveness first, a call made while a scan
        // runs only logs and leaves the running scan's config untouched.
        if (isScannerThreadRunning()) {
            logger.log("scan already running");
            return;
        }
        // Stored only once no scan runs, so a running thread and its events keep their own config.
        currentScanConfig = scanConfig;

        /*the licence must include the virus scanner*/
        if (!StaticUtils.isValidLicKeyForScan(BelvatorApp.getAppContext())) {
            // Posted on the caller's thread before any scanner thread exists, using the config
            // just stored.
            postScannerFinishedEvent(-1011, null);
            return;
        }

        /*clear old notifications if any */
        NotificationsScan.getInstance().deleteAllScanNotifications();

        // The start event is posted before initScannerVariables, so listeners learn of the scan
        // even when collection then finds nothing and ends it.
        scannerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                postScannerStartEvent(true);
                initScannerVariables();
                if (currentScanConfig.isSinglePackage()) {
                    malwareInfoRequestList = getItemsListToScan(currentScanConfig.getSinglePackageName());
                } else {
                    malwareInfoRequestList = getItemsListToScan(currentScanConfig.getScanPreferences());
                }

                // A null or empty list ends the scan with -1009 before any request is sent. This
                // happens, for example, with preference 0 or a single package that PackageHelper
                // cannot return.
                if (malwareInfoRequestList == null || malwareInfoRequestList.size() == 0) {
                    postScannerFinishedEvent(-1009, null);
                    return;
                }

                nofEntityToScan = malwareInfoRequestList.size();

                // Precedence: default 20, then the debug panel choice, then offline mode forces
                // 10. Only type 20 (remote) runs a scan below; there is no local engine, so any
                // other type ends the scan with -1002.
                engineType = defaultEngineType;
                // getEngineScTypePreferences returns 0 when no engine flag is set, and that value
                // also ends the scan with -1002 below.
                if (ApplicationSettings.getInstance().getBoolean(BelvatorApp.getAppContext(), "isdebugenginepanelenabled", false)) {
                    engineType = getEngineScTypePreferences();
                }
                //offline scan setting forces the local engine
                if (ApplicationSettings.getInstance().getBoolean(BelvatorApp.getAppContext(), "isscanoffline")) {
                    engineType = 10;
                }

                logger.log("scan config : \n" + currentScanConfig.getScanPreferences() + " ## 3 ==> scan all, 2 ==> scan storage,1 ==> scan installed apps \n"
                        + "isSinglePackageScan: " + currentScanConfig.isSinglePackage() + "\nengine Scanner type: " + engineType + " ## 10 local,20 remote,30 local and remote");

                if (engineType == 20) {
                    startRemoteScan();
                } else {
                    postScannerFinishedEvent(-1002, null);
                }
            }
        });
        scannerThread.start();
    }

    private void startRemoteScan() {
        if (nofEntityToScan == 0) {
            logger.log("no data to scan");
            return;
        }
        logger.log("START REMOTE SCAN " + DateFormat.format("yyyy-MM-dd HH:mm:ss.S", new Date().getTime()));

        try {

            // The copy lets matching items be removed while the original is iterated. Requests
            // whose package name equals an existing result's, ignoring case, are dropped from what
            // is sent. When the stop flag is seen, it is cleared and the method returns without an
            // event, because stopEngineScanner has already posted -1005.
            List<MalwareInfoRequest> malwareInfoTempList = new ArrayList<>(malwareInfoRequestList);
            if (malwareResultList.size() > 0) {
                for (MalwareInfoRequest malwareInfoRequest : malwareInfoRequestList) {
                    for (MalwareResult malwareResult : malwareResultList) {
                        if (stopScanLoop.get()) {
                            stopScanLoop.set(false);
                            return;
                        }
                        if (malwareInfoRequest.get_packageName().equalsIgnoreCase(malwareResult.get_packageName())) {
                            malwareInfoTempList.remove(malwareInfoRequest);
                        }
                    }
                }
            }


            int nofFileToSend = malwareInfoTempList.size();
            // Starts from the existing results, so they are included in the final event together
            // with the parsed replies.
            ArrayList<MalwareResult> scanResults = new ArrayList<>(malwareResultList);


            String fileListHttpResponse;
            if (nofFileToSend > 0) {

                int requestIndex = 0;
                int startindex;
                int endindex;
                // Sends FILE_TO_SEND_EACH_REQUEST items per request. With 2500 items, the batches
                // cover indices 0–1000, 1000–2000 and 2000–2500, and the loop ends when endindex
                // reaches 3000, which is not below 2500. Math.min keeps the last subList inside
                // the list.
                do {

                    startindex = FILE_TO_SEND_EACH_REQUEST * requestIndex;
                    requestIndex++;
                    endindex = FILE_TO_SEND_EACH_REQUEST * requestIndex;

                    List<MalwareInfoRequest> batch = malwareInfoTempList.subList(startindex, Math.min(endindex, nofFileToSend));

                    // A new helper is made for each batch and kept in the field, so
                    // stopEngineScanner can stop the one in use. It receives the total count and
                    // the batch's start index.
                    jsonHelper = new JsonHelper();
                    jsonHelper.createJsonRequestFromFileList(batch, nofFileToSend, startindex);
                    String jsonRequest = jsonHelper.getJsonRequest();
                    // Posted before the request, with the count sent so far; for 2500 items the
                    // values are 1000, 2000 and then 2500.
                    postScannerProgressEvent(4, null, startindex + batch.size(), nofFileToSend);
                    fileListHttpResponse = Gateway.checkDataForMalware(jsonRequest);

                    // A null reply ends the scan with -1008 and a "-10" reply ends it with -1010.
                    // Either one abandons the remaining batches and the results parsed so far.
                    if (fileListHttpResponse == null) {
                        postScannerFinishedEvent(-1008, null);
                        return;
                    }
                    if (fileListHttpResponse.equals("-10")) {
                        postScannerFinishedEvent(-1010, null);
                        return;
                    }
                    // jsonHelper is set to null by stopEngineScanner from another thread. The parser
                    // gets this batch, which the reply matches by position.
                    if (!TextUtils.isEmpty(fileListHttpResponse) && jsonHelper != null) {
                        // An empty reply adds nothing for its batch, and the loop moves on to the
                        // next one.
                        scanResults.addAll(jsonHelper.parseHttpResponse(batch, fileListHttpResponse));
                    }
                }
                while (nofFileToSend > endindex);
            }
            // After the last batch, a progress event with 100 as its count comes first, then the
            // success event with every gathered result.
            postScannerProgressEvent(4, null, 100, nofFileToSend);
            postScannerFinishedEvent(0, scanResults);
        } catch (Exception ex) {
            ex.printStackTrace();
            postScannerFinishedEvent(-1002, null);
        }

    }

    /**
     * Flags are read in a fixed order, so local wins over remote, and remote over
     * local-and-remote, when several are set; with none set the result is 0.
     */
    private int getEngineScTypePreferences() {
        int res = 0;
        if (ApplicationSettings.getInstance().getBoolean(BelvatorApp.getAppContext(), "islocalscan", false)) {
            res = 10;
        } else if (ApplicationSettings.getInstance().getBoolean(BelvatorApp.getAppContext(), "isremotescan", false)) {
            res = 20;
        } else if (ApplicationSettings.getInstance().getBoolean(BelvatorApp.getAppContext(), "islocalandremotescan", false)) {
            res = 30;
        }
        return res;
    }


    /**
     * Safe to call from the UI while the thread runs. Setting the flag mutes the thread's later
     * progress and finished events. Both helpers are told to stop, and nulling jsonHelper makes
     * startRemoteScan skip parsing the reply in flight. The -1005 event passes the flag check in
     * postScannerFinishedEvent, so listeners still receive this stop result.
     */
    public void stopEngineScanner() {
        logger.log("the user has stopped  the scan");
        stopScanLoop.set(true);
        if (packageHelper != null) {
            packageHelper.setStopped(true);
        }
        if (jsonHelper != null) {
            jsonHelper.setStopped(true);
            jsonHelper = null;
        }

        postScannerFinishedEvent(-1005, null);
    }


    /**
     * Kept in the packageHelper field so a stop can reach it. A null result becomes an empty list,
     * which the thread reports as -1009.
     */
    private List<MalwareInfoRequest> getItemsListToScan(String singlePackageName) {
        logger.log("get packageName to scan: " + singlePackageName);
        packageHelper = new PackageHelper(BelvatorApp.getAppContext());
        List<MalwareInfoRequest> result = packageHelper.getInstalledApplication(singlePackageName);
        if (result != null) {
            return result;
        }
        return new ArrayList<>();
    }


    /**
     * get installed packages and storage files from PackageHelper
     */
    private List<MalwareInfoRequest> getItemsListToScan(int scanPreferences) {
        // Codes match getScanPreferences: 3 means both sources, 1 installed apps and 2 storage.
        // Any other value, 0 included, returns the empty list.
        packageHelper = new PackageHelper(BelvatorApp.getAppContext());
        List<MalwareInfoRequest> list = new ArrayList<>();
        switch (scanPreferences) {
            case 3: {
                logger.log("ScanType.SCAN_STORAGE_AND_INSTALLED_APPS ");
                list = packageHelper.getInstalledApplicationList();
                List<MalwareInfoRequest> storageFiles = packageHelper.getStorageFileList();
                // With both lists present, storage files are appended to the installed list. With
                // only storage present, it is returned alone. Otherwise the installed list is
                // returned, which may be null.
                if (storageFiles != null && list != null) {

                    list.addAll(storageFiles);
                } else if (storageFiles != null) {
                    return storageFiles;
                }
                return list;
            }
            case 1: {
                logger.log("ScanType.SCAN_INSTALLED_APPS");
                return packageHelper.getInstalledApplicationList();
            }
            case 2: {
                logger.log("ScanType.SCAN_STORAGE");
                return packageHelper.getStorageFileList();
            }
        }
        return list;
    }


    /*take preference from settings database
    * */
    public byte getScanPreferences() {
        // Installed apps default to on and storage to off, so with nothing saved the result is 1.
        boolean isInstalledApp = ApplicationSettings.getInstance().getBoolean(BelvatorApp.getAppContext(), "isvirusscanapps", true);
        boolean isStorage = ApplicationSettings.getInstance().getBoolean(BelvatorApp.getAppContext(), "isvirusscanstorage", false);
        // Returns 0 after a toast when both sources are off; getItemsListToScan then yields an
        // empty list for it.
        if (!isInstalledApp && !isStorage) {
            Toast.makeText(BelvatorApp.getAppContext(), R.string.please_select_scan_mode, Toast.LENGTH_SHORT).show();
            logger.log("user must select at least one scan option to start a scan : ");
            return 0;
        } else if (isInstalledApp && isStorage) {
            return 3;
        } else if (!isInstalledApp) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * helper method to display last scan time
     */
    public String getLastScanTime(Context context) {
        // The stored time is written at the start of each scan, so 0 means no scan has started
        // yet. Otherwise the text shows the time as HH:mm, then " - ", then the date as MMM. dd
        // yyyy, both in the default locale.
        String format = context.getResources().getString(R.string.last_scan_summary);
        long lastScanTime = ApplicationSettings.getInstance().getLong(BelvatorApp.getAppContext(), "lastScanTime");
        if (lastScanTime == 0) {
            return String.format(format, BelvatorApp.getAppContext().getString(R.string.none_value_option));
        }
        Date date = new Date(lastScanTime);
        String dateString = new SimpleDateFormat("MMM. dd yyyy", Locale.getDefault()).format(date.getTime());
        String timeString = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        return String.format(format, timeString.concat(" - ").concat(dateString));
    }


    /**
     * Called before collection, so the stored time marks when the last scan began, even if it
     * later failed or was stopped.
     */
    private void saveScanStartTime() {
        ApplicationSettings.getInstance().putLong(BelvatorApp.getAppContext(), "lastScanTime", new Date().getTime());
    }


    public boolean getScanAtBootSystem() {
        return ApplicationSettings.getInstance().getBoolean(BelvatorApp.getAppContext(), "bootsystem");
    }

    public boolean getScanOnInstallApp() {
        // Scanning on app install is treated as enabled until it is set otherwise.
        return ApplicationSettings.getInstance().getBoolean(BelvatorApp.getAppContext(), "oninstallapp", true);
    }

    public boolean getScanOnMountStorage() {
        return ApplicationSettings.getInstance().getBoolean(BelvatorApp.getAppContext(), "onmountsdcard");
    }

    public void setScanAtBootSystem(boolean isEnabled) {
        ApplicationSettings.getInstance().putBoolean("bootsystem", isEnabled);
    }

    public void setScanOnInstallApp(boolean isEnabled) {
        ApplicationSettings.getInstance().putBoolean("oninstallapp", isEnabled);
    }

    public void setScanOnMountStorage(boolean isEnabled) {
        ApplicationSettings.getInstance().putBoolean("onmountsdcard", isEnabled);
    }


    public int getDefaultEngineType() {
        return defaultEngineType;
    }

    /**
     * True only while a started thread has not yet returned from run; it logs each time it reports
     * true.
     */
    public boolean isScannerThreadRunning() {
        if (scannerThread != null && scannerThread.isAlive()) {
            logger.log("Scanner Thread is running ");
            return true;
        }
        return false;
    }


    /*
    * this method  post scanner start message
    * */
    private void postScannerStartEvent(boolean isServiceRunning) {

        ScannerStartEvent startEvent = new ScannerStartEvent(isServiceRunning);
        EventBus.getDefault().post(startEvent);
    }

    /**
     * this method post progress scanner updates
     */
    public void postScannerProgressEvent(int state, String fileName, int nofFileScanned, int nofFileTobeScan) {

        // Dropped once a stop is flagged. Otherwise it goes both to EventBus and to the progress
        // notification, tagged with the current config's single-package flag.
        if (stopScanLoop.get()) {
            return;
        }

        ScannerProgressEvent event = new ScannerProgressEvent(state, fileName, nofFileScanned, nofFileTobeScan, currentScanConfig.isSinglePackage());
        EventBus.getDefault().post(event);
        NotificationsScan.getInstance().showScanProgressNotification(event);
    }

    /**
     * this method post received scan result
     */
    public void postScannerFinishedEvent(int result, ArrayList<MalwareResult> malwareResultList) {
        // After a stop, any result other than -1005 only clears notifications. This keeps a late
        // success or error from the scan thread from replacing the stop result.
        if(stopScanLoop.get() && result != -1005) {
            NotificationsScan.getInstance().deleteAllScanNotifications();
            return;
        }

        ArrayList<VirusItem> virusItems = null;

        // The success path turns raw results into virus items, then logs, saves and notifies. The
        // multi-package log count is the number of items collected, not the number actually sent.
        if (result == 0) {
            virusItems = VirusScannerUtils.processingScanResult(malwareResultList);
            if (currentScanConfig.isSinglePackage()) {
                ActivityLogUtils.saveScannerResultLog(currentScanConfig.getSinglePackageName(), virusItems.size());
            } else {
                ActivityLogUtils.saveScannerResultLog(malwareInfoRequestList.size(), virusItems.size());
            }

            VirusScannerController.getInstance().saveVirusItems(virusItems);

            if (currentScanConfig.isSinglePackage()) {
                // The single-package notification gets 1 when at least one virus item was found,
                // and 0 otherwise.
                int isMalware = (virusItems.size() > 0) ? 1 : 0;
                NotificationsScan.getInstance().displayScanResultForSinglePackage(currentScanConfig.getSinglePackageName(), isMalware);
            } else {
                NotificationsScan.getInstance().displayScanResultNotification(virusItems.size());
            }


        } else {
            // Every nonzero result, -1005 included, clears the scan notifications, and the event
            // then carries null virus items.
            NotificationsScan.getInstance().deleteAllScanNotifications();
        }

        // Needs currentScanConfig, which startScannerTask stores before any path can reach this
        // point.
        ScannerFinishedEvent event = new ScannerFinishedEvent(result, virusItems, currentScanConfig.isSinglePackage());
        EventBus.getDefault().post(event);
    }

}
