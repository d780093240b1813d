/*
 * Builds a request JSON with type, plus subtype, id or paging fields as needed, for three AppChina
 * queries. Each query is posted through doPostRequest to the same endpoint and returns the raw
 * response text.
 */
package com.brasanix.appchina.android.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoRestfulApiRequester extends AppChinaBaseRestfulApiRequester {

	/**
	 * Sends only type and subType. The result is the unparsed response string.
	 */
	public static String getAppCategory(Context context, String type,
			String subType) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(TYPE, type);
			jsonObject.put(SUB_TYPE, subType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doPostRequest(REQUEST_APPCHINA_URL, context, jsonObject);
	}

	/**
	 * start and size page through the items of the category given by id. The values are sent as
	 * passed, without range checks.
	 */
	public static String getAppCategoryItemList(Context context, String type,
			String subType, long id, int start, int size) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(TYPE, type);
			jsonObject.put(SUB_TYPE, subType);
			jsonObject.put(ID, id);
			jsonObject.put(START, start);
			jsonObject.put(SIZE, size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doPostRequest(REQUEST_APPCHINA_URL, context, jsonObject);
	}

	/**
	 * Looks up a single entry by type and id, and returns the unparsed response string.
	 */
	public static String getAppInfo(Context context, String type, long id) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(TYPE, type);
			jsonObject.put(ID, id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doPostRequest(REQUEST_APPCHINA_URL, context, jsonObject);
	}
}
