/*
 * Maps a string result code from a request to a localized message from the app's string resources.
 * Codes are compared as exact strings, so " 1" or "01" match nothing. An unknown code returns
 * null, and a null code throws NullPointerException at the first equals.
 */
package com.brasanix.lib.android.utils;

import android.content.Context;

import com.brasanix.lib.android.R;

public class MCLibRequestAppChinaErrorUtil {

	public static String convertErrorCode(Context context, String errorCode) {
		String message = null;
		if (errorCode.equals("1")) {
			message = context.getString(R.string.mc_lib_appchina_rq_success);
		} else if (errorCode.equals("2000")) {
			message = context.getString(R.string.mc_lib_appchina_rq_api_process_error);
		} else if (errorCode.equals("-2")) {
			message = context.getString(R.string.mc_lib_appchina_rq_connection_fail);
		} else if (errorCode.equals("0")) {
			message = context.getString(R.string.mc_lib_appchina_rq_fail);
		} else if (errorCode.equals("2")) {
			message = context.getString(R.string.mc_lib_appchina_rq_illegal_param);
		} else if (errorCode.equals("1000")) {
			message = context.getString(R.string.mc_lib_appchina_rq_information_incomplete);
		} else if (errorCode.equals("9")) {
			message = context.getString(R.string.mc_lib_appchina_rq_internal_json_error);
		} else if (errorCode.equals("3000")) {
			message = context.getString(R.string.mc_lib_appchina_rq_not_supported_api_version);
		} else if (errorCode.equals("500")) {
			// "500" and "-1" share the undefined-error message.
			message = context.getString(R.string.mc_lib_appchina_rq_undefined_error);
		} else if (errorCode.equals("-1")) {
			message = context.getString(R.string.mc_lib_appchina_rq_undefined_error);
		}
		return message;
	}
}
