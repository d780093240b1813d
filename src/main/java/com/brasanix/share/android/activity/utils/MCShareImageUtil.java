/*
 * Starts a new ImageLoadThread on every call and returns at once, leaving the view update to that
 * thread and the given handler.
 */
package com.brasanix.share.android.activity.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

public class MCShareImageUtil {

    /**
     * Loads url on an ImageLoadThread, which sets the image (or defaultRes) as the view's
     * background through handler.
     */
    public static void updateImage(ImageView imageView, String url, Context context, int defaultRes,
            Handler handler) {
        new ImageLoadThread(context, url, handler, imageView, defaultRes).start();
    }
}
