/*
 * Asks the Safe Browsing v4 threatMatches:find endpoint whether any requested URL is flagged. Call
 * setRequest first, because it stamps the client id on the request and caches its JSON body.
 * isTrusted then checks the key, client id and body, and POSTs the body through checkOnlineUrl. It
 * parses the reply with GoogleSafeBrowsingRS and returns false only when a returned match names a
 * URL that was requested. A failed call or a non-2xx status gives a null response, which isTrusted
 * reports as NO_VALID_RESPONSE.
 */
package com.belvator.googlesafebrowsing.sdk;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/*	Description: Main API
 */
public class GoogleSafeBrowsingAPI {

	private static final String GOOGLE_SAFE_BROWSING_API_URL = "https://safebrowsing.googleapis.com/v4/threatMatches:find?key=%s";

	private String googleSafeBrowsingApiKey = null;
	private String clientId = null;
	private GoogleSafeBrowsingRQ googleSafeBrowsingRQ = null;
	private String googleSafeBrowsingJSONRequest = null;
	private ArrayList<GSBResponseItem> threatItemLstResponse = null; 

	public GoogleSafeBrowsingAPI(String API_KEY, String client_id) {
		googleSafeBrowsingApiKey = API_KEY;
		clientId = client_id;
	}

	public void setRequest(GoogleSafeBrowsingRQ gsbRQ){
		googleSafeBrowsingRQ  = gsbRQ;
		// The client id must be set before getJsonRequest, because it is written into the JSON;
		// URLs added to the request after this call are not in the cached body.
		googleSafeBrowsingRQ.setClientId(clientId);
		googleSafeBrowsingJSONRequest = googleSafeBrowsingRQ.getJsonRequest();
	}

	public boolean isTrusted() throws GoogleSafeBrowsingException{
		checkAPIKey();
		checkJSONRequest();
		String response = checkOnlineUrl(googleSafeBrowsingJSONRequest);
		// Parsing runs before the null check, but a null response parses to an empty list, so the
		// exception below still fires.
		threatItemLstResponse = new GoogleSafeBrowsingRS().getParsedJsonResponse(response);
		if (response == null || threatItemLstResponse == null) {
			throw new GoogleSafeBrowsingException(GSBExceptionCodes.NO_VALID_RESPONSE);
		}

		// An empty list, for example from a 2xx body of "{}", means no threats, so the result is
		// true.
		if(!threatItemLstResponse.isEmpty()){
			return isTrustedResponse();
		}
		return true;
	}

	private boolean isTrustedResponse(){

		if(googleSafeBrowsingRQ == null) return true;
		if(googleSafeBrowsingRQ.getRequestURLs().isEmpty()) return true;

		ArrayList<String> rq_urls = googleSafeBrowsingRQ.getRequestURLs();

		for(GSBResponseItem item: threatItemLstResponse){
			if(rq_urls.contains(item.getThreatUrl())){
				return false;
			}
		}
		return true;
	}

	private void checkJSONRequest() throws GoogleSafeBrowsingException{
		if(googleSafeBrowsingRQ == null){
			throw new GoogleSafeBrowsingException(GSBExceptionCodes.RQ_OBJECT_NOT_INITIALIZED);
		}

		if(TextUtils.isEmpty(googleSafeBrowsingJSONRequest)){
			throw new GoogleSafeBrowsingException(GSBExceptionCodes.JSON_RQ_IS_NULL_OR_EMPTY);
		}
	}

	private void checkAPIKey() throws GoogleSafeBrowsingException{
		if (TextUtils.isEmpty(googleSafeBrowsingApiKey)) {
			throw new GoogleSafeBrowsingException(GSBExceptionCodes.API_KEY_IS_NULL_OR_EMPTY);
		}

		if (TextUtils.isEmpty(clientId)) {
			throw new GoogleSafeBrowsingException(GSBExceptionCodes.CLIENT_ID_IS_NULL_OR_EMPTY);
		}
	}

	protected String checkOnlineUrl(String jSONRequest){
		HttpURLConnection urlConnection = null;
		BufferedOutputStream printout = null;
		InputStream in = null;
		String response = null;
		try {
			// The API key goes into the query string through the %s placeholder.
			URL url = new URL(String.format(GOOGLE_SAFE_BROWSING_API_URL, googleSafeBrowsingApiKey));
			urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setReadTimeout(20000);
			urlConnection.setConnectTimeout(20000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			// The declared length is the byte count of getBytes(), and the same bytes are written
			// below, so the two agree.
			urlConnection.setFixedLengthStreamingMode(jSONRequest.getBytes().length);
			urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
			urlConnection.connect();

			printout = new BufferedOutputStream(urlConnection.getOutputStream());
			printout.write(jSONRequest.getBytes());
			printout.flush();

			int status_code = urlConnection.getResponseCode();

			// An error status reads the error stream so its body is still consumed before the
			// connection is released.
			if (status_code >= 200 && status_code < 300) {
				in = urlConnection.getInputStream();
			} else {
				in = urlConnection.getErrorStream();
			}

			response = getHttpContent(in);
			// An error status carries no verdict; isTrusted reports it like a failed call.
			if (status_code < 200 || status_code >= 300) response = null;

		} catch (Exception e) {
			// Any failure before the body is read leaves response null, which isTrusted turns into
			// NO_VALID_RESPONSE.
			e.printStackTrace();

		} finally {
			// Streams are closed before disconnect so the connection is released last.
			try {
				if (printout != null) printout.close();
				if (in != null) in.close();
			} catch (IOException e){
				e.printStackTrace();
			}

			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return response;
	}

	/**
	 * Lines are joined with no separator, which leaves JSON meaning intact. A read failure returns
	 * what was read so far, and a null stream throws inside the try and yields "".
	 */
	private String getHttpContent(InputStream is){
		String content = "";

		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = rd.readLine()) != null) {
				content = content + line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
}
