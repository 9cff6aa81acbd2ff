/*
 * Helpers for the virus scanner that turn raw scan results into VirusItem entries and extract an
 * archive, hashing its files into a MalwareInfoRequest. They also build the dialog shown when a
 * scan finishes and format the next scheduled scan time and progress steps. The methods share no
 * state apart from the loggers. Each reads the app context from BelvatorApp when it needs
 * resources or files.
 */
package com.engine.droid.scanner.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.PinSession;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.ChangePinActivity;
import com.belvator.security.suite.activities.CreatePinActivity;
import com.belvator.security.suite.activities.VirusScannerActivity;
import com.belvator.security.suite.activities.tutorial.TutorialMainActivity;
import com.belvator.security.suite.controller.ScheduledItemController;
import com.belvator.security.suite.entities.VirusItem;
import com.belvator.security.suite.entities.VirusType;
import com.belvator.security.suite.events.ScannerFinishedEvent;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;
import com.belvator.security.suite.wizard.CreateAccountActivity;
import com.belvator.security.suite.wizard.LoginActivity;
import com.engine.droid.scanner.common.Utils;
import com.engine.droid.scanner.entities.MalwareInfoRequest;
import com.engine.droid.scanner.entities.MalwareResult;
import com.engine.droid.scanner.entities.MessageDigestHelper;
import com.engine.droid.scanner.schedule.recyclerview.ScheduledItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class VirusScannerUtils {

    /**
     * Tag for the Log.v calls that trace unzipped entries.
     */
    private final static String TAG = VirusScannerUtils.class.getSimpleName();
    private static final Logger logger = Logger.withTag("(MSS)" + VirusScannerUtils.class.getSimpleName());


    /**
     * Keeps only results whose status code is 1 to 4 and maps each to a VirusType; the output
     * follows the input order, and an empty input gives an empty list.
     */
    public static ArrayList<VirusItem> processingScanResult(ArrayList<MalwareResult> malwareResultList) {
        ArrayList<VirusItem> allVirusesDetected = new ArrayList<>();

        for (MalwareResult item : malwareResultList) {
            VirusItem virusItem = new VirusItem();
            switch (item.get_statusCode()) {
                case 1:
                    virusItem.set_virusType(VirusType.INFECTED);
                    break;
                case 2:
                    virusItem.set_virusType(VirusType.OFFENSIVE_ADWARE);
                    break;
                case 3:
                    virusItem.set_virusType(VirusType.ADWARE);
                    break;
                case 4:
                    virusItem.set_virusType(VirusType.TRACKWARE);
                    break;
                default:
                    // Any other status code, such as 0, skips the rest of the loop, so that result
                    // never reaches the output list.
                    continue;
            }

            String malwareName = item.get_malwareName();
            String packageName = item.get_packageName();
            String packagePath = item.get_packagePath();
            // This name is only a first value; the branch below overwrites it with the app name or
            // the path when one is available.
            virusItem.set_virus_name(malwareName);
            // The stored path is the original one, set before the lookup below may replace the
            // local variable, so installed apps keep an empty path here.
            virusItem.set_package_path(packagePath);
            virusItem.set_package_name(packageName);
            virusItem.set_virus_status(item.get_statusCode());
            virusItem.set_source_installed(item.get_is_source_installed());

            // An empty path (an installed app) is replaced by the app name looked up by package
            // name, or by "(unknown)" if that call throws.
            if(packagePath.isEmpty()) {
                try {
                    packagePath = StaticUtils.getAppName(BelvatorApp.getAppContext(), packageName);
                } catch (Exception e) {
                    packagePath = "(unknown)";
                }
            }
            // Example: an installed app with an empty path whose lookup returns its label is named
            // by that label, and a file result with path "/sdcard/a.apk" is named by that path.
            // The malware name remains only when the lookup gives an empty or null value.
            if (TextUtils.isEmpty(packagePath)) {
                virusItem.set_virus_name(malwareName);
            } else {
                virusItem.set_virus_name(packagePath);
            }
            allVirusesDetected.add(virusItem);
        }

        return allVirusesDetected;
    }

    /**
     * Extracts each file of the archive into the app's files folder under "unzipped" and hashes
     * it. request is rebuilt for every file, so the returned request describes the last file
     * extracted. The result is null when the archive has no file entries or fails before the first
     * one; on a later failure the last request built is returned.
     */
    public static MalwareInfoRequest unzipPackageAndCalculateHash(File pathToZip) {
        MalwareInfoRequest request = null;
        try {
            // The same folder is used on every call, so files from an earlier archive stay and
            // same-named ones are overwritten.
            String destinationPath = BelvatorApp.getAppContext().getFilesDir().getPath() + "/unzipped/";
            logger.log("unzip location " + destinationPath + "file : " + pathToZip.getPath());

            int BUFFER_SIZE = 8192;

            dirChecker(destinationPath, "");
            // The trailing separator makes the prefix test below reject sibling folders such as
            // ".../unzipped2", which would share the text prefix without it.
            String canonicalDestination = new File(destinationPath).getCanonicalPath() + File.separator;

            FileInputStream fis = new FileInputStream(pathToZip.getPath());
            ZipInputStream zis = new ZipInputStream(fis);
            FileOutputStream fout;
            ZipEntry ze = null;
            // getNextEntry returns null after the last entry, which ends the loop.
            while ((ze = zis.getNextEntry()) != null) {
                Log.v(TAG, "Unzipping " + ze.getName());
                if (ze.isDirectory()) {
                    dirChecker(destinationPath, ze.getName());
                } else {
                    // skip entries that would be written outside the destination folder
                    if (!new File(destinationPath + ze.getName()).getCanonicalPath().startsWith(canonicalDestination)) {
                        continue;
                    }
                    // Archives need not list a file's folders as entries of their own, so its
                    // folder is made here. Overwrites any existing file with the same name.
                    new File(destinationPath + ze.getName()).getParentFile().mkdirs();
                    fout = new FileOutputStream(destinationPath + ze.getName());
                    int count;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // Copies the entry in 8192-byte chunks until read returns -1 at the end of
                    // this entry.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                    fout.close();
                    // The output is closed before hashing, so getApkDigestInfo reads the complete
                    // file from disk.
                    zis.closeEntry();
                    MessageDigestHelper messageDigestHelper = Utils.getApkDigestInfo(destinationPath + ze.getName());
                    request = new MalwareInfoRequest();
                    // The package name here is the entry's path inside the archive, while
                    // apkFilePath is the archive itself; the length is left empty.
                    request.set_packageName(ze.getName());
                    request.set_packageHashsha256(messageDigestHelper.get_sha256Result());
                    request.set_packageHashmd5(messageDigestHelper.get_md5Result());
                    request.set_packageHashsha1(messageDigestHelper.get_sha1Result());
                    request.set_apkFilePath(pathToZip.getPath());
                    request.set_packageLength("");

                }
            }
            zis.close();
        } catch (Exception e) {
            logger.log("unzip").withCause(e);
            return request;
        }
        return request;
    }

    private static void dirChecker(String destinationPath, String dir) {
        // destinationPath already ends with "/", and File's path normalisation collapses the extra
        // slash; mkdirs also creates any missing parent folders.
        File f = new File(destinationPath + "/" + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Returns null and shows nothing when the context is one of the listed activities, when the
     * PIN session is not unlocked, when the event is null or when it covers a single package.
     * Otherwise it shows a dialog that only its button can dismiss and returns it. If the dialog
     * has no window it is still shown, but its texts, image and button are left unset.
     */
    public static Dialog createScannerResultDialog(final Context context, final ScannerFinishedEvent scannerFinishedEvent) {
        if (!(context instanceof TutorialMainActivity) &&
                !(context instanceof ChangePinActivity) &&
                !(context instanceof CreatePinActivity) &&
                !(context instanceof LoginActivity) &&
                !(context instanceof CreateAccountActivity) &&
                !(context instanceof VirusScannerActivity)) {

            if (!PinSession.isUnlocked()) {
                return null;
            }

            if (scannerFinishedEvent != null) {
                if (scannerFinishedEvent.isSinglePackage()) {
                    return null;
                } else {
                    final Dialog dialog = new Dialog(context, R.style.AppTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.scanner_result_dialog);
                    // Not cancelable, so back presses and outside touches do not close it; only
                    // the confirm button does.
                    dialog.setCancelable(false);

                    if (dialog.getWindow() != null) {
                        //Set the background transparent.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        //Re-set layout.
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams wlp = window.getAttributes();

                        wlp.gravity = Gravity.CENTER;
                        window.setAttributes(wlp);

                        final TextView txv_scannerResultDialogTitle = dialog.findViewById(R.id.txv_scannerResultDialogTitle);
                        TextView txv_scannerResultDescription = dialog.findViewById(R.id.txv_scannerResultDescription);
                        Button btn_confirmScannerResult = dialog.findViewById(R.id.btn_confirmScannerResult);
                        ImageView imgv_scannerResult = dialog.findViewById(R.id.imgv_scannerResult);
                        // Clears any compound drawables on the title text.
                        txv_scannerResultDialogTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                        // Status 0 picks its image and text by whether any results were found, and
                        // -1000 and -1009 show the clean text. -1011 and -1010 each have their own
                        // message, while -1001 to -1008 and every unlisted code show the
                        // incomplete-scan text. Every case except 0, -1000 and -1009 hides the
                        // image.
                        switch (scannerFinishedEvent.getScannerStatusCode()) {
                            case 0:
                                // Example: status 0 with three results shows the virus-detected
                                // image and text, and with none it shows the everything-clean
                                // image and text.
                                if (scannerFinishedEvent.getScannerResultList().size() > 0) {
                                    imgv_scannerResult.setImageResource(R.drawable.virus_detected);

                                    txv_scannerResultDescription.setText(R.string.virus_scanner_viruses_detected);
                                } else {
                                    imgv_scannerResult.setImageResource(R.drawable.virus_scanner_everything_is_clean);
                                    txv_scannerResultDescription.setText(R.string.virus_scanner_everything_is_clean);
                                }
                                break;
                            case -1011:
                                imgv_scannerResult.setVisibility(View.GONE);
                                txv_scannerResultDescription.setText(R.string.invalid_incorrect_lickey);
                                break;
                            case -1010:
                                imgv_scannerResult.setVisibility(View.GONE);
                                txv_scannerResultDescription.setText(R.string.no_internet_connection);
                                break;
                            case -1001:
                            case -1002:
                            case -1003:
                            case -1004:
                            case -1005:
                            case -1006:
                            case -1007:
                            case -1008:
                                imgv_scannerResult.setVisibility(View.GONE);
                                txv_scannerResultDescription.setText(R.string.virus_incomplete_scan);
                                break;
                            case -1000:
                            case -1009:
                                imgv_scannerResult.setImageResource(R.drawable.virus_scanner_everything_is_clean);
                                txv_scannerResultDescription.setText(R.string.virus_scanner_clean_detected);
                                break;
                            default:
                                imgv_scannerResult.setVisibility(View.GONE);
                                txv_scannerResultDescription.setText(R.string.virus_incomplete_scan);
                                break;
                        }

                        btn_confirmScannerResult.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // VirusScannerActivity is started with FRAG_NAME_KEY set to
                                // FRAG_SC_RESULT_INFECTED only when the list is non-null and
                                // non-empty; the dialog is dismissed in every case.
                                if (scannerFinishedEvent.getScannerResultList() != null && scannerFinishedEvent.getScannerResultList().size() > 0) {

                                    Intent intent = new Intent(BelvatorApp.getAppContext(), VirusScannerActivity.class);
                                    intent.putExtra("FRAG_NAME_KEY", "FRAG_SC_RESULT_INFECTED");
                                    context.startActivity(intent);
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                    dialog.show();
                    return dialog;
                }
            }
        }
        return null;
    }

    /**
     * Formats the first item returned by getItems(1) as HH:mm, for example 8 and 30 as "08:30",
     * and returns an empty string when the list is empty.
     */
    private static String getNextScanTime() {
        String nextScanTime = "";

        List<ScheduledItem> list = ScheduledItemController.getInstance().getItems(1);
        if (list.size() > 0) {
            //take first item in the list
            ScheduledItem item = list.get(0);
            String time;

            String hours, minutes;
            hours = String.valueOf(item.getHours());
            if (hours.length() == 1) {
                hours = "0" + hours;
            }
            minutes = String.valueOf(item.getMinutes());
            if (minutes.length() == 1) {
                minutes = "0" + minutes;
            }
            time = hours.concat(":").concat(minutes);
            nextScanTime = time;
        }

        return nextScanTime;
    }

    /**
     * Steps 1 to 4 give "1/4" to "4/4"; any other value, including 0 or 5, gives "0/4".
     */
    public static String getCurrentProgressStep(int current) {
        String step;
        switch (current) {
            case 1:
                step = "1/4";
                break;
            case 2:
                step = "2/4";
                break;
            case 3:
                step = "3/4";
                break;
            case 4:
                step = "4/4";
                break;
            default:
                step = "0/4";
                break;
        }
        return step;
    }
}
