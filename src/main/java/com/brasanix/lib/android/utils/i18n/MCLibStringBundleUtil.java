/*
 * Fills numbered placeholders in a string resource.
 */
package com.brasanix.lib.android.utils.i18n;

import android.content.Context;

public class MCLibStringBundleUtil {

	/**
	 * The string resource with each "{i}" replaced by args[i].
	 */
	public static String resolveString(int resId, String[] args, Context context) {
		String text = context.getString(resId);
		for (int i = 0; i < args.length; i++) {
			// Replaced in index order, so "{0} of {1}" with args ["3", "10"] gives "3 of 10"; args
			// must not be null.
			text = text.replace("{" + i + "}", args[i]);
		}
		return text;
	}
}
