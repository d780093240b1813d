/*
 * Sends every AppChina call as a form POST with a fixed "api" value and a "param" value that holds
 * the caller's JSON object. apiVer and channel are first added to that JSON. The raw response
 * string is returned.
 */
package com.brasanix.appchina.android.api;

import android.content.Context;

import com.brasanix.android.api.HttpClientUtil;
import com.brasanix.appchina.android.api.constants.AppChinaBaseRestfulApiConstant;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppChinaBaseRestfulApiRequester implements
		AppChinaBaseRestfulApiConstant {

	/**
	 * Adds apiVer and channel to the caller's jsonObject itself, so after this call that object
	 * also contains those keys.
	 */
	public static String doPostRequest(String urlString, Context context,
			JSONObject jsonObject) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(API, API_VALUE);
		try {
			jsonObject.put(API_VER, API_VER_VALUE);
			jsonObject.put(CHANNEL, CHANNEL_VALUE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put(PARAM, jsonObject.toString());
		return HttpClientUtil.doPostRequestUnGzip(urlString, params, context);
	}
}
