/*
 * Callback taking a bitmap together with the url it came from.
 */
package com.brasanix.lib.android.utils;

import android.graphics.Bitmap;

/**
 * Receives a loaded image, or null when loading failed.
 */
public interface MCLibBitmapCallback {

	void imageLoaded(Bitmap bitmap, String imageUrl);

}
