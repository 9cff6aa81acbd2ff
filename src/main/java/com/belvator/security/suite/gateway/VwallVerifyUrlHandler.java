/*
 * Asks the server whether a URL is safe. The token is Base64-encoded into an Authorization header,
 * the supplied JSON body is POSTed to the verify endpoint, and the HTTP status decides the
 * follow-up. A 403 body is parsed as JSON, and its antiphishing and web_control flags make the
 * calling browser activity treat the URL as unsafe. Statuses other than 200, 400 and 403 log the
 * body and show an unavailable-service notification. The body that was read is returned as text:
 * empty for 200 or when an exception occurs before anything is read.
 */
package com.belvator.security.suite.gateway;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.belvator.security.suite.NotificationCenter;
import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;
import com.belvator.security.suite.inappbrowser.activities.MSSInAppInAppBrowserActivity;
import com.belvator.security.suite.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class VwallVerifyUrlHandler extends GatewayHandler {
    private static VwallVerifyUrlHandler instance;
    private final Logger logger = Logger.withTag("(MSS)" + VwallVerifyUrlHandler.class.getSimpleName());

    private VwallVerifyUrlHandler() {
        // Exists only to defeat instantiation.
    }

    public static VwallVerifyUrlHandler getInstance() {
        if (instance == null) {
            instance = new VwallVerifyUrlHandler();
        }
        return instance;
    }

    /*
    param[0]: TOKEN
    param[1]: URL to verify
    param[2]: Request Body
     */
    public String perform(Activity act, String... param) {
        // Any argument count other than three returns null without a request. The third argument
        // is written to the connection verbatim.
        if (param.length != 3)
            return null;
        String token = param[0];
        String urlToVerify = param[1];
        String urlRequest = param[2];

        return doRequestCheckUrl(token, Configuration.SERVER_URL.concat("/vwall/verify/url"), urlToVerify, urlRequest, act);
    }

    @Override
    public ResponseObject perform(Context ctx, String... param) {
        return null;
    }

    @Override
    public ResponseObject perform(String... param) {
        return null;
    }

    String doRequestCheckUrl(String token, String urlString, String urlToVerify, String bodyRequest, Activity activity) {
        this.logger.log("bodyRequest :" + bodyRequest);
        this.logger.log("urlToVerify :" + urlToVerify);

        // The header value is "token " followed by the Base64 of the token's bytes in the platform
        // default charset. NO_WRAP keeps the value on one line with no trailing newline. A null
        // token throws here, outside the try, so the exception reaches the caller.
        String authToken = "token " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);

        URL url;
        HttpURLConnection urlConnection;
        OutputStream os;
        BufferedWriter writer;
        StringBuilder result = new StringBuilder();

        try {
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Authorization", authToken);
            // Both the read and connect timeouts are 40000 ms, i.e. 40 seconds each.
            urlConnection.setReadTimeout(40000);
            urlConnection.setConnectTimeout(40000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // The body must be fully written and the stream closed before getResponseCode, which
            // completes the exchange and reads the status.
            os = urlConnection.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(bodyRequest);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = urlConnection.getResponseCode();

            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    this.logger.log("200 url does not represent a threat for the user ");
                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    // For 400 the error body is only collected, logged and returned. Nothing is
                    // done to the activity.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        result.append(line);
                    }
                    this.logger.log("400 " + result.toString());
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    rd = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                    String responseError;
                    while ((responseError = rd.readLine()) != null) {
                        result.append(responseError);
                    }
                    String response = result.toString();
                    // An empty 403 body is skipped. A non-JSON body throws JSONException, which
                    // the outer catch prints; the text already read stays in result.
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject responseJsonObject = new JSONObject(response);
                        // The two flags are checked independently, so a body with both true calls
                        // processRedirectUrlNotSafe twice, with 260 then 261. The cast needs the
                        // activity to be MSSInAppInAppBrowserActivity; otherwise
                        // ClassCastException is caught and printed.
                        if (responseJsonObject.has("antiphishing") && responseJsonObject.getBoolean("antiphishing"))
                            ((MSSInAppInAppBrowserActivity) activity).processRedirectUrlNotSafe(urlToVerify, 260);
                        if (responseJsonObject.has("web_control") && responseJsonObject.getBoolean("web_control"))
                            ((MSSInAppInAppBrowserActivity) activity).processRedirectUrlNotSafe(urlToVerify, 261);
                    }
                    break;
                default:
                    // Error responses carry their body on the error stream
                    InputStream stream = responseCode >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream();
                    if (stream != null) {
                        rd = new BufferedReader(new InputStreamReader(stream));
                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                    }
                    this.logger.log(responseCode + " " + result.toString());

                    // Reached for 2xx/3xx codes other than 200 as well as for error codes.
                    // activity must be non-null here, or the call throws into the outer catch.
                    NotificationCenter.getInstance().showNotifUnavailableService(activity.getApplicationContext());
                    break;
            }
            // disconnect sits inside the try, so it is skipped whenever an earlier step throws.
            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.logger.log("response :" + result.toString() +System.getProperty("line.separator"));

        return result.toString();
    }
}
