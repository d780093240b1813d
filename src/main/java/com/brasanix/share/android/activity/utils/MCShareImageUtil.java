package com.brasanix.share.android.activity.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

public class MCShareImageUtil {

	/**
	 * Shows defaultRes as the view's background, then loads url on an ImageLoadThread, which puts
	 * the image (or defaultRes again) through handler.
	 */
	public static void updateImage(ImageView imageView, String url, Context context, int defaultRes,
			Handler handler) {
		imageView.setBackgroundResource(defaultRes);
		new ImageLoadThread(context, url, handler, imageView, defaultRes).start();
	}
}
