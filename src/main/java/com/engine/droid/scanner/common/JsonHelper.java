package com.engine.droid.scanner.common;

import com.engine.droid.scanner.engine.EngineScanner;
import com.engine.droid.scanner.entities.MalwareInfoRequest;
import com.engine.droid.scanner.entities.MalwareResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the hash request and parses the reply; setting stopped abandons either step partway
 * through.
 */
public class JsonHelper {

    private JSONObject jsonMain = null;
    private boolean stopped = false;

    /**
     * Reply entries are matched by position to the entries the request carried: requests that
     * share a SHA-256 went as one entry, the last of them in the place of the first, as
     * createJsonRequestFromFileList builds it. Returns null if stopped mid-parse; on a parse error
     * it posts -1002 and returns whatever was parsed so far.
     */
    public ArrayList<MalwareResult> parseHttpResponse(List<MalwareInfoRequest> malwareRequestList, String strResponse) {
        ArrayList<MalwareResult> malwareList = new ArrayList<MalwareResult>();
        try {
            Map<String, MalwareInfoRequest> sentRequests = new LinkedHashMap<>();
            for (MalwareInfoRequest request : malwareRequestList) {
                sentRequests.put(request.get_packageHashsha256(), request);
            }
            List<MalwareInfoRequest> sentList = new ArrayList<>(sentRequests.values());

            JSONArray jsonArray = new JSONArray(strResponse);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj != null) {
                    String packageName = obj.optString("pn");
                    String malwareName = obj.optString("mn");
                    int scanCode = obj.optInt("sc");
                    String scanMsg = obj.optString("sm");
                    boolean status = obj.optBoolean("st");

                    String apkFilePathSourceNotInstalled = "";
                    // Only results with a false status carry the scanned file path. An index past
                    // the end of the sent entries throws into the catch below.
                    if (!status)
                        apkFilePathSourceNotInstalled = sentList.get(i).get_apkFilePath();

                    malwareList.add(new MalwareResult(packageName, malwareName, scanCode, scanMsg, apkFilePathSourceNotInstalled, status));

                    if (stopped) return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            //signal that the scan is not possible
            EngineScanner.getInstance().postScannerFinishedEvent(-1002, null);
        }
        return malwareList;
    }

    /**
     * Each file is keyed by its SHA-256, so two files with identical content collapse into one
     * entry and the last one wins.
     */
    public void createJsonRequestFromFileList(List<MalwareInfoRequest> list, int totalSize, int offset) {
        try {
            jsonMain = new JSONObject();
            JSONObject joHashes = new JSONObject();

            for (int i = 0; i < list.size(); i++) {

                // Progress is counted across batches. For example, with offset 50 and totalSize
                // 120, the first item here reports 50 of 120.
                EngineScanner.getInstance().postScannerProgressEvent(3, list.get(i).get_apkFilePath(), offset + i, totalSize);

                // jsonMain has already been replaced, so stopping here leaves getJsonRequest
                // returning "{}".
                if (stopped) return;

                JSONObject jo = new JSONObject();
                jo.put("file", list.get(i).get_packageName());
                jo.put("installed", list.get(i).isSourceInstalled());
                jo.put("md5", list.get(i).get_packageHashmd5());
                joHashes.put(list.get(i).get_packageHashsha256(), jo);
            }
            jsonMain.put("hashes", joHashes);
            jsonMain.put("legacy", true);
        } catch (Exception e) {
            //signal that the scan is not possible
            EngineScanner.getInstance().postScannerFinishedEvent(-1002, null);
            e.printStackTrace();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean mStopped) {
        stopped = mStopped;
    }

    /**
     * Null only until the first createJsonRequestFromFileList call.
     */
    public String getJsonRequest() {
        if (jsonMain != null)
            return jsonMain.toString();
        else
            return null;
    }

}
