package com.belvator.security.suite.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Base64;

import com.belvator.security.suite.StandIn;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.ResponseObject;
import com.engine.droid.scanner.common.JsonHelper;
import com.engine.droid.scanner.entities.MalwareInfoRequest;
import com.engine.droid.scanner.entities.MalwareResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The gateway against the stand-in server: what the handlers send and how the app reads the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
    private static final String EICAR_MD5 = "44d88612fea8a8f36de82e1278abb02f";
    private static final String EICAR_SHA256 = "275a021bbfb6489e54d471899f7db9d1663fc695ec2fe2a2c4538aabf651fd0f";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startTheStandIn() throws Exception {
        StandIn.startClean();
    }

    @Test
    public void theHashLookupNeedsTheAccountTokenAndGivesTheScannerOneVerdictPerFileInOrder() throws Exception {
        List<MalwareInfoRequest> files = Arrays.asList(
                file("eicar.com", "/sdcard/Download/eicar.com", EICAR_MD5, EICAR_SHA256, false),
                file("org.example.notes", "/data/app/notes.apk", "0cc175b9c0f1b6a831c399e269772661",
                        "ca978112ca1bbdcafac231b39a23dc4da786eff8147c4e72b9807785afee48bb", true));
        // the body the scanner's JsonHelper builds (it may only run inside a scan)
        JSONObject hashes = new JSONObject();
        for (MalwareInfoRequest file : files) {
            hashes.put(file.get_packageHashsha256(), new JSONObject().put("file", file.get_packageName())
                    .put("installed", file.isSourceInstalled()).put("md5", file.get_packageHashmd5()));
        }
        String body = new JSONObject().put("hashes", hashes).put("legacy", true).toString();

        // without a sign-in nothing is sent, and the scanner gets no answer
        assertNull(Gateway.checkDataForMalware(body));
        assertEquals(0, new JSONArray(StandIn.requests()).length());

        ApplicationSettings.getInstance().put(context, "log_token", "account-token");
        List<MalwareResult> results = new JsonHelper().parseHttpResponse(files, Gateway.checkDataForMalware(body));

        JSONObject request = lastRequest();
        assertEquals("/vwall/antivirus/scan", request.getString("path"));
        assertEquals("token " + Base64.encodeToString("account-token".getBytes(), Base64.NO_WRAP),
                request.getJSONObject("headers").getString("Authorization"));
        assertEquals(EICAR_MD5, new JSONObject(request.getString("body")).getJSONObject("hashes")
                .getJSONObject(EICAR_SHA256).getString("md5"));
        assertEquals(2, results.size());
        assertEquals(1, results.get(0).get_statusCode());
        assertEquals("EICAR-Test-File", results.get(0).get_malwareName());
        assertEquals("/sdcard/Download/eicar.com", results.get(0).get_packagePath());
        assertEquals(0, results.get(1).get_statusCode());
        assertEquals("org.example.notes", results.get(1).get_packageName());
    }

    @Test
    public void aLicenceAssociationIsRefusedAndTheKeyCheckReadsTheRefusalAsAnInvalidKey() throws Exception {
        ResponseObject answer = Gateway.associateLicenseKey("user@example.com", "secret", "AAAA-BBBB-CCCC", "device-1");

        assertEquals(403, answer.getResponseCode());
        assertEquals(11611, new JSONObject(answer.getResponse()).getInt("error"));
        JSONObject request = lastRequest();
        assertEquals("/account/license", request.getString("path"));
        JSONObject form = request.getJSONObject("form");
        assertEquals("user@example.com", form.getString("username"));
        assertEquals("secret", form.getString("password"));
        assertEquals("AAAA-BBBB-CCCC", form.getString("license_key"));
        assertEquals("device-1", form.getString("pid"));

        assertEquals(100, Gateway.checkLicenseKey("AAAA-BBBB-CCCC", "device-1"));
    }

    private static MalwareInfoRequest file(String name, String path, String md5, String sha256, boolean installed) {
        MalwareInfoRequest file = new MalwareInfoRequest();
        file.set_packageName(name);
        file.set_apkFilePath(path);
        file.set_packageHashmd5(md5);
        file.set_packageHashsha256(sha256);
        file.set_isSourceInstalled(installed);
        return file;
    }

    private static JSONObject lastRequest() throws Exception {
        JSONArray requests = new JSONArray(StandIn.requests());
        return requests.getJSONObject(requests.length() - 1);
    }
}
