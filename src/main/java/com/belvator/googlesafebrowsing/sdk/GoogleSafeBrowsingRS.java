/*
 * Turns the response body into a list of GSBResponseItem. A null or empty body gives an empty
 * list, text that is not a JSON object gives null, and a missing "matches" key gives an empty
 * list. Only entries holding a "threat" object become items.
 */
package com.belvator.googlesafebrowsing.sdk;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*	Description: parsed Google Safe Browsing Response and prepare data for the exporting
 */
 class GoogleSafeBrowsingRS {

	private static final String JSON_NODE_MATCHES = "matches";

	/*	Description: json parser
	@return: list of matched threats, empty if none, null if jsonData is not valid JSON
	 */
	protected ArrayList<GSBResponseItem> getParsedJsonResponse(String jsonData){

		try {
			ArrayList<GSBResponseItem> matchesLst = new ArrayList<>();

			// A null or "" body counts as no matches, not as an error.
			if(TextUtils.isEmpty(jsonData))return matchesLst;

			// A parse failure jumps to the catch and the method returns null.
			JSONObject httpJSONResponse = new JSONObject(jsonData);

			if(httpJSONResponse.has(JSON_NODE_MATCHES)){
				matchesLst = getMatches(httpJSONResponse);}
			return matchesLst;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private ArrayList<GSBResponseItem> getMatches(JSONObject jsonMatches){

		ArrayList<GSBResponseItem> matches = new ArrayList<>();

		JSONArray matchesArray =
				jsonMatches.optJSONArray(JSON_NODE_MATCHES);

		for(int i = 0 ; i < matchesArray.length() ; i++ ){
			JSONObject matchesObj = matchesArray.optJSONObject(i);
			// Entries that are not objects, or that lack "threat", are skipped.
			if(matchesObj != null){
				JSONObject threatObj = matchesObj.optJSONObject("threat");
				if(threatObj != null){
					// optString returns "" for absent fields, so items never hold null strings
					// here.
					String threatType = matchesObj.optString("threatType");
					String platformType = matchesObj.optString("platformType");
					String cacheDuration = matchesObj.optString("cacheDuration");
					String threatEntryType = matchesObj.optString("threatEntryType");
					String threatURL = threatObj.optString("url");

					GSBResponseItem gsbResponseItem = new GSBResponseItem(
							threatType,
							platformType,
							cacheDuration,
							threatEntryType,
							threatURL
					);

					// An item equal to one already added, by GSBResponseItem.equals, is dropped.
					if(!matches.contains(gsbResponseItem)){
						matches.add(gsbResponseItem);
					}
				}
			}
		}
		return matches;
	}
}
