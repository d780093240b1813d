/*
 * Posts a keyword search to the shared AppChina endpoint and returns the raw response text.
 */
package com.brasanix.appchina.android.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAppRestfulApiRequester extends AppChinaBaseRestfulApiRequester {

	/**
	 * Unlike the category listing, this query pages with the "indexStart" key rather than "start".
	 */
	public static String searchApp(Context context, String type,
			String keyWord, int indexStart, int size) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(TYPE, type);
			jsonObject.put(QUERY, keyWord);
			jsonObject.put(INDEX_START, indexStart);
			jsonObject.put(SIZE, size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doPostRequest(REQUEST_APPCHINA_URL, context, jsonObject);
	}
}
