package com.belvator.googlesafebrowsing.sdk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*	Description: prepared Google Safe Browsing Request data
 */
public class GoogleSafeBrowsingRQ {

	private String CLIENT_ID = "";
	private String CLIENT_VERSION = "1.5.2";

	private JSONObject mainGSafeBrRQObject = null;
	private ArrayList<String> urls = null;

	/*	Description: default constructor
	@return: nothing
	 */
	public GoogleSafeBrowsingRQ() {}

	/*	Description: non - default constructor
	@return: nothing
	 */
	public GoogleSafeBrowsingRQ(String url){
		addURL(url);
	}

	/*	Description: non - default constructor
	@return: nothing
	 */
	public GoogleSafeBrowsingRQ(ArrayList<String> urlList){
		urls = urlList;
	}

	/*	Description: in order to collect request urls
	@return: nothing
	 */
	public void addURL(String url){
		if(urls == null){
			urls = new ArrayList<>();
		}

		if(!urls.contains(url)){
			urls.add(url);
		}
	}

	/*	Description: set client id
	@return: nothing
	 */
	protected void setClientId(String client_id){
		this.CLIENT_ID = client_id;
	}

	/*	Description: get request urls
	@return: request urls, never null
	 */
	protected ArrayList<String> getRequestURLs(){
		if(urls == null) {
			urls = new ArrayList<>();
		}
		return urls;
	}

	/*	Description: create json request
	@return: json request string
	 */
	protected String getJsonRequest(){

		mainGSafeBrRQObject = new JSONObject();
		JSONObject threatInfoObject = new JSONObject();
		JSONArray threatTypesArray = new JSONArray();
		JSONArray platformTypesArray = new JSONArray();
		JSONArray threatEntryTypesArray = new JSONArray();
		JSONArray threatEntriesArray = new JSONArray();

		threatTypesArray.put("MALWARE");
		threatTypesArray.put("SOCIAL_ENGINEERING");
		threatTypesArray.put("UNWANTED_SOFTWARE");
		threatTypesArray.put("POTENTIALLY_HARMFUL_APPLICATION");

		platformTypesArray.put("ANY_PLATFORM");
		threatEntryTypesArray.put("URL");

		try {
			for(String url: urls){
				JSONObject urlListObject = new JSONObject();
				urlListObject.put("url", url);
				threatEntriesArray.put(urlListObject);
			}

			JSONObject clientObject = new JSONObject();
			clientObject.put("clientId", CLIENT_ID);
			clientObject.put("clientVersion", CLIENT_VERSION);

			threatInfoObject.put("threatTypes", threatTypesArray);
			threatInfoObject.put("platformTypes", platformTypesArray);
			threatInfoObject.put("threatEntryTypes", threatEntryTypesArray);
			threatInfoObject.put("threatEntries", threatEntriesArray);

			mainGSafeBrRQObject.put("client", clientObject);
			mainGSafeBrRQObject.put("threatInfo", threatInfoObject);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}

		return mainGSafeBrRQObject.toString();
	}
}
