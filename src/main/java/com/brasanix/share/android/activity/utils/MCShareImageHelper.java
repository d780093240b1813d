/*
 * Decodes an image file twice, first reading only its bounds to pick a power-of-two sample size
 * and then decoding the sampled pixels, and finally scales exactly so the longer side matches the
 * dp target. rotateBitmap separately returns a rotated copy, and the two methods share no state.
 */
package com.brasanix.share.android.activity.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class MCShareImageHelper {

	/**
	 * The image file decoded and scaled so its longer side is about size dp, or null when it
	 * cannot be decoded.
	 */
	public static Bitmap compressBitmap(String path, int size, Activity activity) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int longer = Math.max(opt.outWidth, opt.outHeight);
		// A file that cannot be read leaves both bounds non-positive, so null comes back before
		// any pixel decode is tried.
		if (longer <= 0) {
			return null;
		}
		int target = Math.max(1, (int) (size * activity.getResources().getDisplayMetrics().density));
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = 1;
		// Powers of two only, and never below the target, so the last step scales down.
		while (longer / (opt.inSampleSize * 2) >= target) {
			opt.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
		if (bitmap == null) {
			return null;
		}
		// Example: a 4000 px side with a 300 px target samples at 8, because 4000 / 16 = 250 falls
		// below 300; the decode is then about 500 px, and a scale of 0.6 brings it to 300.
		float scale = (float) target / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	/**
	 * A copy of bitmap rotated by degrees.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
