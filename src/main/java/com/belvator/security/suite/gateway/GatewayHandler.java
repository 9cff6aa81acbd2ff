/*
 * Base class for the server request handlers. Each subclass shown turns positional args into
 * request fields in perform and passes them to one of the shared request methods here. Those
 * methods open an HttpURLConnection, send the body, and read the reply into a ResponseObject that
 * holds the body text and the status code. The LoginTokenAuth methods add an Authorization header
 * built from the stored log_token setting; the old-version POST sends none. Errors inside a
 * request are caught and printed, and show up as status -1. parseResponse then maps a 401 reply
 * body to a negative code.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;
import android.util.Base64;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class GatewayHandler {

	private static final Logger logger = Logger.withTag("(MSS)" + GatewayHandler.class.getSimpleName());

	public abstract ResponseObject perform(String... args);

	/**
	 * Every handler shown does its work in the varargs form above, and this Context form returns
	 * null.
	 */
	public abstract ResponseObject perform(Context context, String... args);

	/**
	 * Sends dataToSend unchanged as a UTF-8 JSON body with the token header, then returns the
	 * reply text with the status.
	 */
	ResponseObject do_POST_Request_LoginTokenAuth(String urlAddress, String dataToSend) {

		logger.log("URL :" + urlAddress);
		int responseCode = -1;
		StringBuilder result = new StringBuilder();
		try {
			URL url = new URL(urlAddress);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestProperty("Authorization", getAuthString());
			// Both timeouts are in milliseconds, so 40000 is 40 seconds for connecting and for
			// each read.
			conn.setReadTimeout(40000);
			conn.setConnectTimeout(40000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			conn.setDoInput(true);
			// setDoOutput(true) must be set before getOutputStream can be used to write a request
			// body.
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(dataToSend);
			writer.flush();
			writer.close();
			os.close();

			// The status is stored before the body is read, so a failure while reading still
			// returns the real code with the text read so far, rather than -1.
			responseCode = conn.getResponseCode();

			InputStream inputStream;
			// Only 2xx replies come from the input stream. Other statuses are read from the error
			// stream so the server's error body, such as the 401 JSON that parseResponse checks,
			// reaches the caller.
			if (responseCode >= 200 && responseCode < 300)
				inputStream = conn.getInputStream();
			else
				inputStream = conn.getErrorStream();

			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine;

			// readLine drops the line breaks, so a body of "a\nb" comes back as "ab".
			while ((inputLine = in.readLine()) != null) {
				result.append(inputLine);
			}
			in.close();
		} catch (Exception e) {
			// Any failure, from a malformed URL to a timeout, is only printed. responseCode stays
			// -1 if the failure came before the status was read.
			e.printStackTrace();
		}

		logger.log("response :" + result + System.getProperty("line.separator"));
		return new ResponseObject(result.toString(), responseCode);

	}

	/**
	 * Form-encoded POST with the token header, plus an X-DFXAPI-Version header set to 2; the reply
	 * is handled as in the JSON POST.
	 */
	ResponseObject do_POST_Request_LoginTokenAuth(String urlAddress, Hashtable<String, String> postData) {
		logger.log("URL :" + urlAddress + System.getProperty("line.separator"));

		// A null postData skips the key logging here. The encoding step below then throws inside
		// the try, so the call returns -1 with empty text.
		if (null != postData)
			for (String key : postData.keySet()) {
				// never write passwords to the log
				String value = key.equalsIgnoreCase("password") ? "***" : postData.get(key);
				logger.log("key :" + key + " value : " + value);
			}
		int responseCode = -1;
		StringBuilder result = new StringBuilder();

		try {
			URL url = new URL(urlAddress);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Authorization", getAuthString());
			conn.setReadTimeout(40000);
			conn.setConnectTimeout(40000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("X-DFXAPI-Version", "2");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(getPostDataString(postData));
			writer.flush();
			writer.close();
			os.close();

			responseCode = conn.getResponseCode();

			InputStream inputStream;
			if (responseCode >= 200 && responseCode < 300)
				inputStream = conn.getInputStream();
			else
				inputStream = conn.getErrorStream();

			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine;

			while ((inputLine = in.readLine()) != null) {
				result.append(inputLine);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		logger.log("response :" + result + System.getProperty("line.separator"));
		return new ResponseObject(result.toString(), responseCode);

	}

	/**
	 * Form-encoded POST with no Authorization, Content-Type or Accept header; most handlers here
	 * use it. postData must not be null, because the logging loop runs outside the try.
	 */
	ResponseObject do_POST_Request_OldVersion(String urlAddress, Hashtable<String, String> postData) {

		logger.log("URL :" + urlAddress + System.getProperty("line.separator"));
		for (String key : postData.keySet()) {
			// never write passwords to the log
			String value = key.equalsIgnoreCase("password") ? "***" : postData.get(key);
			logger.log("key :" + key + " value : " + value);
		}

		int responseCode = -1;
		StringBuilder result = new StringBuilder();
		try {
			URL url = new URL(urlAddress);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(40000);
			conn.setConnectTimeout(40000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			String encoded = getPostDataString(postData);
			writer.write(encoded);
			writer.flush();
			writer.close();
			os.close();

			responseCode = conn.getResponseCode();

			InputStream inputStream;
			if (responseCode >= 200 && responseCode < 300)
				inputStream = conn.getInputStream();
			else
				inputStream = conn.getErrorStream();

			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				result.append(inputLine);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		logger.log("response :" + result + System.getProperty("line.separator"));
		return new ResponseObject(result.toString(), responseCode);

	}

	/**
	 * GET with the token header and no body; the Content-Type header is sent even though nothing
	 * is written.
	 */
	ResponseObject do_GET_Request_LoginTokenAuth(String address) {
		logger.log("URL :" + address);

		int responseCode = -1;
		StringBuilder result = new StringBuilder();
		try {
			URL url = new URL(address);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Authorization", getAuthString());
			conn.setReadTimeout(40000);
			conn.setConnectTimeout(40000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");

			responseCode = conn.getResponseCode();

			InputStream inputStream;
			if (responseCode >= 200 && responseCode < 300)
				inputStream = conn.getInputStream();
			else
				inputStream = conn.getErrorStream();

			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine;

			while ((inputLine = in.readLine()) != null) {
				result.append(inputLine);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		logger.log("response :" + result + System.getProperty("line.separator"));
		return new ResponseObject(result.toString(), responseCode);
	}

	/**
	 * Same flow as the JSON POST, but uses the PUT method.
	 */
	ResponseObject do_PUT_Request_LoginTokenAuth(String urlAddress, String dataToSend) {
		logger.log("URL :" + urlAddress);
		StringBuilder result = new StringBuilder();
		int responseCode = -1;
		try {
			URL address = new URL(urlAddress);
			HttpURLConnection conn = (HttpURLConnection) address.openConnection();

			conn.setRequestProperty("Authorization", getAuthString());
			conn.setReadTimeout(40000);
			conn.setConnectTimeout(40000);
			conn.setRequestMethod("PUT");
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(dataToSend);
			writer.flush();
			writer.close();
			os.close();

			responseCode = conn.getResponseCode();

			InputStream inputStream;
			if (responseCode >= 200 && responseCode < 300)
				inputStream = conn.getInputStream();
			else
				inputStream = conn.getErrorStream();

			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine;

			while ((inputLine = in.readLine()) != null) {
				result.append(inputLine);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		logger.log("response :" + result + System.getProperty("line.separator"));
		return new ResponseObject(result.toString(), responseCode);
	}

	/**
	 * Turns a reply into a code. Only a 401 whose JSON has a false token, account or license flag
	 * gives -2, -3 or -4. Every other case, including a null object, any other status or bad JSON,
	 * gives -1.
	 */
	int parseResponse(ResponseObject responseObject) {
		if (null != responseObject) {
			int responseCode = responseObject.getResponseCode();
			String response = responseObject.getResponse();
			if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
				try {

					JSONObject response_json = new JSONObject(response);
					// The flags are checked in a fixed order and the first false one wins. For
					// example {"token":true,"account":false,"license":false} returns -3.
					if (response_json.has("token") && !response_json.getBoolean("token")) {
						logger.log("login token expired");
						return -2;
					} else if (response_json.has("account") && !response_json.getBoolean("account")) {
						logger.log("the account in use is not valid (expired)," +
								"or the account linked to the login token does not match the provided username");
						return -3;
					} else if (response_json.has("license") && !response_json.getBoolean("license")) {
						logger.log("the license key linked to the login token does not match the provided license key");
						return -4;
					} else if (response_json.has("device") && !response_json.getBoolean("device")) {
						logger.log("the device linked to the login token does not match the provided pid");
						// A false device flag gives -1, the same value as every case that matches
						// nothing.
						return -1;
					}
				} catch (JSONException e) {
					// getBoolean also throws here when a flag is present but not a boolean, and
					// that case falls through to -1.
					e.printStackTrace();
				}
		}
		return -1;
	}

	/**
	 * Builds a form body by URL-encoding each key and value in UTF-8 and joining the pairs with
	 * "&". For example {pid:"a b"} becomes "pid=a+b", and an empty table gives "".
	 */
	private String getPostDataString(Hashtable<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		// Pairs follow Hashtable iteration order, not the order they were put in.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Builds the header value as "token " plus the Base64 of the stored log_token, with no line
	 * wraps. A token of "abc" gives "token YWJj".
	 */
	private String getAuthString() { //return a base 64 encoded auth string
		return "token " + Base64.encodeToString(ApplicationSettings.getInstance().get(BelvatorApp.getAppContext(), "log_token").getBytes(), Base64.NO_WRAP);
	}

}
