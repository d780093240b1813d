/*
 * Looks up a resource id at run time by its type and name through Resources.getIdentifier, within
 * the context's own package.
 */
package com.brasanix.share.android.activity.utils;

import android.content.Context;

public class MCShareResourceUtil {

	/**
	 * The id of the resource of that type and name in the app's package, 0 when there is none.
	 */
	public static int getR(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
