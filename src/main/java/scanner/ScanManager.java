/*
 * Runs virus scans through one shared instance: startScan hands the request to a new thread whose
 * runScan deletes the previous results, gathers either one package or installed apps and storage,
 * and picks an engine. The remote path sends the items to BlacklistManager in batches and collects
 * the parsed threats. finishScan reports an outcome by storing found malware in MalwareDao,
 * updating ScanNotifier and posting a ScanFinishedEvent on the EventBus. scanRequest comes from
 * startScan and the cancelled flag from the scan thread's reset, so stopScan, finishScan and
 * postScanProgress rely on a scan having been started.
 */
package scanner;

import app.util.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import app.code.BlacklistManager;
import app.storage.MalwareDao;

import prefs.PrefsManager;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;

import malware.MalwareItem;

import events.ScanFinishedEvent;
import events.ScanProgressEvent;
import events.ScanStartedEvent;

import engine.LocalScanner;
import engine.RemoteScanSession;

import notification.ScanNotifier;

import stats.ActionLog;
import stats.DialogFactory;

import org.greenrobot.eventbus.EventBus;

import model.DeviceDetails;
import model.ReportRecord;
import model.ScanSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScanManager {
    private static ScanManager instance;
    /**
     * Fixed at 20 by the constructor; runScan starts each scan from it before the debug panel or
     * offline overrides apply.
     */
    private final int defaultEngineType;
    private int engineType;
    private List<DeviceDetails> apps;
    /**
     * Replaced by a fresh false flag for every scan. stopScan sets it, and the remote loop,
     * finishScan and postScanProgress read it across threads.
     */
    private AtomicBoolean cancelled;
    private final Logger logger = Logger.create("(MSS)" + ScanManager.class.getSimpleName());
    private LocalScanner localScanner;
    private RemoteScanSession remoteSession;
    private Thread scanThread;
    private ScanSettings scanRequest;
    /**
     * Starts empty for each scan. runRemoteScan leaves out any item whose getEmail matches a
     * record's getId here, and copies these records into its results.
     */
    private ArrayList<ReportRecord> threats;
    private int totalCount;

    private ScanManager() {
        this.defaultEngineType = 20;
        this.scanThread = null;
    }

    // Engine chosen in the debug panel: 10 local, 20 remote, 30 local and remote
    private int detectEngineType() {
        // The checks run in order, so with several keys set the local one wins. With none set the
        // result is 0, which runScan treats like any non-remote type.
        int type = 0;
        if (PrefsManager.getInstance().getBoolean(BelvatorApp.getAppContext(), "islocalscan", false)) {
            type = 10;
        } else if (PrefsManager.getInstance().getBoolean(BelvatorApp.getAppContext(), "isremotescan", false)) {
            type = 20;
        } else if (PrefsManager.getInstance().getBoolean(BelvatorApp.getAppContext(), "islocalandremotescan", false)) {
            type = 30;
        }
        return type;
    }

    public static ScanManager getInstance() {
        if (instance == null) {
            instance = new ScanManager();
        }
        return instance;
    }

    /**
     * Maps the scan type: 1 installed apps, 2 storage, 3 both; any other value returns the empty
     * list, which runScan reports as -1009. A new LocalScanner is kept in the field so stopScan
     * can stop it.
     */
    private List<DeviceDetails> collectAppsByType(int scanType) {
        this.localScanner = new LocalScanner(BelvatorApp.getAppContext());
        List<DeviceDetails> items = new ArrayList<>();
        if (scanType == 1) {
            this.logger.log("ScanType.SCAN_INSTALLED_APPS");
            items = this.localScanner.getInstalledApps();
        } else if (scanType == 2) {
            this.logger.log("ScanType.SCAN_STORAGE");
            items = this.localScanner.getStorageFiles();
        } else if (scanType == 3) {
            this.logger.log("ScanType.SCAN_STORAGE_AND_INSTALLED_APPS ");
            items = this.localScanner.getInstalledApps();
            List<DeviceDetails> storageItems = this.localScanner.getStorageFiles();
            // For type 3 the storage items are appended to the installed list. If the installed
            // list is null, the storage list alone is returned.
            if (storageItems != null && items != null) {
                items.addAll(storageItems);
            } else if (storageItems != null) {
                return storageItems;
            }
        }
        return items;
    }

    private List<DeviceDetails> collectSinglePackage(String packageName) {
        this.logger.log("get packageName to scan: " + packageName);
        LocalScanner localScanner = new LocalScanner(BelvatorApp.getAppContext());
        this.localScanner = localScanner;
        List<DeviceDetails> items = localScanner.getPackageItems(packageName);
        // A null package result becomes an empty list, so runScan ends with -1009 instead of
        // failing on size().
        return items != null ? items : new ArrayList<>();
    }

    /**
     * Runs at the start of every scan, so the stored last scan time marks when this scan began,
     * and malware stored by the previous scan is deleted even if this one then fails.
     */
    private void resetScanState() {
        this.apps = new ArrayList<>();
        this.threats = new ArrayList<>();
        this.cancelled = new AtomicBoolean(false);
        this.totalCount = 0;
        saveLastScanTime();
        MalwareDao.getInstance().deleteAllMalware();
    }

    private void runScan() {
        postScanStarted(true);
        resetScanState();
        // isEnabled selects single-package mode, with getLabel as the package name; otherwise
        // getVersion carries the scan type 1, 2 or 3.
        if (this.scanRequest.isEnabled()) {
            this.apps = collectSinglePackage(this.scanRequest.getLabel());
        } else {
            this.apps = collectAppsByType(this.scanRequest.getVersion());
        }
        if (this.apps == null || this.apps.size() == 0) {
            finishScan(-1009, null);
            return;
        }
        this.totalCount = this.apps.size();
        // Example: with the debug panel off and no offline flag, the type stays 20 and the remote
        // scan runs. With the offline flag set, it becomes 10 whatever the panel says, because
        // that check comes last.
        this.engineType = this.defaultEngineType;
        if (PrefsManager.getInstance().getBoolean(BelvatorApp.getAppContext(), "isdebugenginepanelenabled", false)) {
            this.engineType = detectEngineType();
        }
        if (PrefsManager.getInstance().getFlag(BelvatorApp.getAppContext(), "isscanoffline")) {
            this.engineType = 10;
        }
        this.logger.log("scan config : \n" + (int) this.scanRequest.getVersion()
                + " ## 3 ==> scan all, 2 ==> scan storage,1 ==> scan installed apps \nisSinglePackageScan: "
                + this.scanRequest.isEnabled() + "\nengine Scanner type: " + this.engineType
                + " ## 10 local,20 remote,30 local and remote");
        // Only engine 20 starts any work from here; there is no local engine, so any other type
        // ends the scan with -1002.
        if (this.engineType == 20) {
            runRemoteScan();
        } else {
            finishScan(-1002, null);
        }
    }

    private void postScanStarted(boolean isServiceRunning) {
        ScanStartedEvent scanStartedEvent = new ScanStartedEvent(isServiceRunning);
        EventBus.getDefault().post(scanStartedEvent);
    }

    private void saveLastScanTime() {
        PrefsManager.getInstance().putLong(BelvatorApp.getAppContext(), "lastScanTime", new Date().getTime());
    }

    private void runRemoteScan() {
        if (this.totalCount == 0) {
            this.logger.log("no data to scan");
            return;
        }
        this.logger.log("START REMOTE SCAN " + DateFormat.format("yyyy-MM-dd HH:mm:ss.S", new Date().getTime()));
        try {
            ArrayList<DeviceDetails> toSend = new ArrayList<>(this.apps);
            if (this.threats.size() > 0) {
                for (DeviceDetails deviceDetails : this.apps) {
                    for (ReportRecord reportRecord : this.threats) {
                        // A stop during filtering clears the flag and returns without a result,
                        // since stopScan has already reported -1005.
                        if (this.cancelled.get()) {
                            this.cancelled.set(false);
                            return;
                        }
                        // The comparison ignores case, and remove takes the matched item out of
                        // the copy only, never out of apps, whose size finishScan logs.
                        if (deviceDetails.getEmail().equalsIgnoreCase(reportRecord.getId())) {
                            toSend.remove(deviceDetails);
                        }
                    }
                }
            }
            int size = toSend.size();
            ArrayList<ReportRecord> results = new ArrayList<>(this.threats);
            if (size > 0) {
                // Items are sent in batches of 1000
                int requestIndex = 0;
                int end;
                // Example with 2500 items: the passes cover 0..999, 1000..1999 and 2000..2499,
                // with the last sublist clipped by Math.min. After that pass end is 3000, so size
                // > end fails and the loop stops.
                do {
                    int start = requestIndex * 1000;
                    requestIndex++;
                    end = requestIndex * 1000;
                    List<DeviceDetails> batch = toSend.subList(start, Math.min(end, size));
                    // A fresh session is made per batch and kept in the field so stopScan can
                    // cancel it; prepare also gets the total size and the batch's start offset.
                    this.remoteSession = new RemoteScanSession();
                    this.remoteSession.prepare(batch, size, start);
                    String jsonRequest = this.remoteSession.buildRequest();
                    // Progress is posted before the request and counts this batch as sent: 1000,
                    // 2000, then 2500 of 2500 in the example.
                    postScanProgress(4, null, start + batch.size(), size);
                    String response = BlacklistManager.query(jsonRequest);
                    // A null reply ends the scan with -1008 and the literal "-10" with -1010;
                    // results from earlier batches are dropped in both cases.
                    if (response == null) {
                        finishScan(-1008, null);
                        return;
                    }
                    if (response.equals("-10")) {
                        finishScan(-1010, null);
                        return;
                    }
                    if (!TextUtils.isEmpty(response)) {
                        RemoteScanSession remoteScanSession = this.remoteSession;
                        if (remoteScanSession != null) {
                            results.addAll(remoteScanSession.parseResults(batch, response));
                        }
                    }
                } while (size > end);
            }
            postScanProgress(4, null, 100, size);
            finishScan(0, results);
        } catch (Exception e) {
            e.printStackTrace();
            finishScan(-1002, null);
        }
    }

    public int getDefaultEngineType() {
        return this.defaultEngineType;
    }

    public String getLastScanSummary(Context context) {
        String format = context.getResources().getString(R.string.last_scan_summary);
        long lastScanTime = PrefsManager.getInstance().getLong(BelvatorApp.getAppContext(), "lastScanTime");
        if (lastScanTime == 0) {
            return String.format(format, BelvatorApp.getAppContext().getString(R.string.none_value_option));
        }
        Date date = new Date(lastScanTime);
        // The summary puts the time as HH:mm first, then " - ", then the date as MMM. dd yyyy,
        // both in the default locale.
        String dateString = new SimpleDateFormat("MMM. dd yyyy", Locale.getDefault()).format(date.getTime());
        return String.format(format, new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date).concat(" - ").concat(dateString));
    }

    public boolean isBootScanEnabled() {
        return PrefsManager.getInstance().getFlag(BelvatorApp.getAppContext(), "bootsystem");
    }

    public boolean isOnInstallScanEnabled() {
        return PrefsManager.getInstance().getBoolean(BelvatorApp.getAppContext(), "oninstallapp", true);
    }

    public boolean isOnMountScanEnabled() {
        return PrefsManager.getInstance().getFlag(BelvatorApp.getAppContext(), "onmountsdcard");
    }

    public byte getScanMode() {
        // The defaults are apps on and storage off, so with nothing stored the mode is 1.
        boolean scanApps = PrefsManager.getInstance().getBoolean(BelvatorApp.getAppContext(), "isvirusscanapps", true);
        boolean scanStorage = PrefsManager.getInstance().getBoolean(BelvatorApp.getAppContext(), "isvirusscanstorage", false);
        // Both set gives 3, storage only gives 2 and apps only gives 1; with neither set, a toast
        // asks for a choice and 0 is returned.
        if (scanApps || scanStorage) {
            if (scanApps && scanStorage) {
                return 3;
            }
            return !scanApps ? (byte) 2 : (byte) 1;
        }
        Toast.makeText(BelvatorApp.getAppContext(), R.string.please_select_scan_mode, Toast.LENGTH_SHORT).show();
        this.logger.log("user must select at least one scan option to start a scan : ");
        return 0;
    }

    public boolean isScanThreadRunning() {
        Thread thread = this.scanThread;
        if (thread == null || !thread.isAlive()) {
            return false;
        }
        this.logger.log("Scanner Thread is running ");
        return true;
    }

    /**
     * Codes: 0 success, -1002 scan not possible, -1005 user stop, -1008 no reply, -1009 nothing to
     * scan, -1010 "-10" reply.
     * After a stop, only -1005 gets through, so late outcomes only clear the notification.
     */
    public void finishScan(int result, ArrayList<ReportRecord> reportRecords) {
        ArrayList<MalwareItem> malwareItems;
        if (this.cancelled.get() && result != -1005) {
            ScanNotifier.getInstance().cancel();
            return;
        }
        // On success the malware is stored before the notification and event go out. A
        // single-package scan notifies with the label and 1 if anything was found, else 0, while a
        // full scan notifies with the count.
        if (result == 0) {
            malwareItems = DialogFactory.toMalwareItems(reportRecords);
            if (this.scanRequest.isEnabled()) {
                ActionLog.logPackageScan(this.scanRequest.getLabel(), malwareItems.size());
            } else {
                ActionLog.logFullScan(this.apps.size(), malwareItems.size());
            }
            MalwareDao.getInstance().insertAllMalware(malwareItems);
            if (this.scanRequest.isEnabled()) {
                int found = malwareItems.size() > 0 ? 1 : 0;
                ScanNotifier.getInstance().showPackageResult(this.scanRequest.getLabel(), found);
            } else {
                ScanNotifier.getInstance().showScanResult(malwareItems.size());
            }
        } else {
            ScanNotifier.getInstance().cancel();
            malwareItems = null;
        }
        ScanFinishedEvent scanFinishedEvent = new ScanFinishedEvent(result, malwareItems, this.scanRequest.isEnabled());
        EventBus.getDefault().post(scanFinishedEvent);
    }

    public void postScanProgress(int state, String fileName, int scanned, int total) {
        // No progress goes out after a stop, so a late batch cannot redraw the notification.
        if (this.cancelled.get()) {
            return;
        }
        ScanProgressEvent scanProgressEvent = new ScanProgressEvent(state, fileName, scanned, total, this.scanRequest.isEnabled());
        EventBus.getDefault().post(scanProgressEvent);
        ScanNotifier.getInstance().showProgress(scanProgressEvent);
    }

    public void setBootScanEnabled(boolean enabled) {
        PrefsManager.getInstance().putBoolean("bootsystem", enabled);
    }

    public void setOnInstallScanEnabled(boolean enabled) {
        PrefsManager.getInstance().putBoolean("oninstallapp", enabled);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public void setOnMountScanEnabled(boolean enabled) {
        PrefsManager.getInstance().putBoolean("onmountsdcard", enabled);
    }

    /**
     * Synchronized so concurrent callers cannot both start a thread. A second call while a scan
     * runs only logs and leaves the running scan's settings as they are.
     */
    public synchronized void startScan(ScanSettings scanSettings) {
        if (isScanThreadRunning()) {
            this.logger.log("scan already running");
        } else {
            // runScan reads the request from this field, and the old notification is cleared on
            // the caller's thread before the scan thread starts.
            this.scanRequest = scanSettings;
            ScanNotifier.getInstance().cancel();
            this.scanThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ScanManager.this.runScan();
                }
            });
            this.scanThread.start();
        }
    }

    public void stopScan() {
        this.logger.log("the user has stopped  the scan");
        // Set before anything else, so the scan thread's own progress and result calls are dropped
        // from this point on.
        this.cancelled.set(true);
        LocalScanner localScanner = this.localScanner;
        if (localScanner != null) {
            localScanner.setStopped(true);
        }
        RemoteScanSession remoteScanSession = this.remoteSession;
        if (remoteScanSession != null) {
            remoteScanSession.setCancelled(true);
            this.remoteSession = null;
        }
        finishScan(-1005, null);
    }
}
