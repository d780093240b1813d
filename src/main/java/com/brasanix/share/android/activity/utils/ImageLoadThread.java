/*
 * Loads a bitmap for a URL on its own thread and then, through the given Handler, sets it as the
 * view's background, using a default resource when no bitmap comes back. start() runs the load on
 * this thread, while every change to the view happens in the posted Runnable.
 */
package com.brasanix.share.android.activity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import com.brasanix.lib.android.utils.MCLibImageLoader;

final class ImageLoadThread extends Thread {
    /**
     * The fields are final so the posted Runnable can read them after run returns.
     */
    final String imageUrl;

    final Handler handler;

    final View view;

    final int defaultResourceId;

    final Context context;

    ImageLoadThread(Context context, String imageUrl, Handler handler, View view,
            int defaultResourceId) {
        super();

        this.context = context;
        this.imageUrl = imageUrl;
        this.handler = handler;
        this.view = view;
        this.defaultResourceId = defaultResourceId;
    }

    public void run() {

        // The loader is called on this worker thread; the view is not touched here.
        final Bitmap bitmap = MCLibImageLoader.getInstance(context)
                .loadBitmap(imageUrl, "320x480", false);

        handler.post(new Runnable() {
            public void run() {

                if (bitmap != null) {
                    // A recycled bitmap can no longer be drawn, so load it again
                    if (bitmap.isRecycled()) {
                        // This second load happens inside the posted Runnable, so it runs on the
                        // handler's thread, not the worker.
                        Bitmap bitmapNew = MCLibImageLoader.getInstance(context)
                                .loadBitmap(imageUrl, "320x480", false);
                        if (bitmapNew != null) {
                            BitmapDrawable bg = new BitmapDrawable(bitmapNew);
                            view.setBackgroundDrawable(bg);
                        } else {
                            view.setBackgroundResource(defaultResourceId);
                        }
                    } else {
                        BitmapDrawable bg = new BitmapDrawable(bitmap);
                        view.setBackgroundDrawable(bg);
                    }
                } else {
                    view.setBackgroundResource(defaultResourceId);
                }
            }
        });
    }
}
