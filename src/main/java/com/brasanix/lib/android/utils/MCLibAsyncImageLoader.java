/*
 * Loads a bitmap for a URL, either at once or in the background. A lookup first tries a bundled
 * resource named like the URL's last path segment, then a soft-reference cache; a hit is returned
 * directly. On a miss it queues a task on MCLibImageUtil.threadPool that loads through
 * MCLibImageLoader, caches the result and posts it to a Handler. The Handler calls the callback
 * with the bitmap and URL, and the method itself returns null. recycleBitmap frees cached bitmaps
 * for the given URLs.
 */
package com.brasanix.lib.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.brasanix.lib.android.constants.MCLibResourceConstant;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MCLibAsyncImageLoader {

    // Pool threads fill the cache while the UI thread reads and recycles it.
    private ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

    private Context                                context;

    public MCLibAsyncImageLoader(Context context) {
	this.context = context;
    }

    public Bitmap loadBitmap(final String imageUrl, final MCLibBitmapCallback bitmapCallback) {
	// Defaults: a "320x480" resolution, cache and bundled resources allowed, and no forced network
	// fetch.
	return loadBitmap(imageUrl, "320x480", false, false, bitmapCallback);
    }

    public Bitmap loadBitmap(final String imageUrl, final String resolution, final boolean isForceReload, final boolean isForceGetByHttp, final MCLibBitmapCallback bitmapCallback) {
	if (imageUrl == null || "".equals(imageUrl)) {
	    return null;
	}

	if (!isForceReload) {
	    HashMap<String, Integer> resourceMap = MCLibResourceConstant.getMCResourceConstant().getAllResourceMap();
	    String urlFileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
	    if (resourceMap.containsKey(urlFileName)) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceMap.get(urlFileName));
		return bitmap;
	    } else if (bitmapCache.containsKey(imageUrl)) {
		SoftReference<Bitmap> softReference = bitmapCache.get(imageUrl);
		Bitmap bitmap = softReference.get();
		if (bitmap != null) {
		    return bitmap;
		}
	    }
	}

	// Created on the calling thread, so the callback runs on that thread's Looper. Calling from a
	// thread without a Looper fails here.
	final Handler handler = new Handler() {
	    public void handleMessage(Message message) {
		bitmapCallback.imageLoaded((Bitmap) message.obj, imageUrl);
	    }
	};

	Thread loadImageThread = new Thread() {
	    @Override
	    public void run() {

		Bitmap bitmap = MCLibImageLoader.getInstance(context).loadBitmap(imageUrl, resolution, isForceGetByHttp);
		// A recycled bitmap cannot be drawn, so one more load is tried. A second recycled result
		// is passed on as it is.
		if (bitmap != null && bitmap.isRecycled()) {
		    bitmap = MCLibImageLoader.getInstance(context).loadBitmap(imageUrl, resolution, isForceGetByHttp);
		}

		// Forced loads bypass the cache. A null result is stored as an empty reference, which
		// later lookups treat as a miss.
		if (!isForceReload && !isForceGetByHttp) {
		    bitmapCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
		}

		Message message = handler.obtainMessage(0, bitmap);
		handler.sendMessage(message);
	    }
	};
	MCLibImageUtil.threadPool.execute(loadImageThread);

	// Null here means the bitmap will arrive later through bitmapCallback.
	return null;
    }

    public void recycleBitmap(List<String> imageUrls) {
	for (String imageUrl : imageUrls) {
	    SoftReference<Bitmap> softReference = bitmapCache.get(imageUrl);
	    if (softReference == null) {
		continue;
	    }
	    Bitmap bitmap = softReference.get();
	    if (bitmap != null && !bitmap.isRecycled()) {
		bitmap.recycle();
		// Only live bitmaps are removed; an entry whose reference was already cleared stays in the
		// map.
		bitmapCache.remove(imageUrl);
	    }
	}
    }

    /**
     * Same flow without the bundled-resource check. It loads through MCLibImageLoader's
     * two-argument loadBitmap, which names the disk file with getAppImageName.
     */
    public Bitmap loadBitmap(final String imageUrl, final boolean isForceReload, final boolean isForceGetByHttp, final MCLibBitmapCallback bitmapCallback) {
	if (imageUrl == null || "".equals(imageUrl)) {
	    return null;
	}

	if (!isForceReload && bitmapCache.containsKey(imageUrl)) {
	    SoftReference<Bitmap> softReference = bitmapCache.get(imageUrl);
	    Bitmap bitmap = softReference.get();
	    if (bitmap != null) {
		return bitmap;
	    }
	}

	final Handler handler = new Handler() {
	    public void handleMessage(Message message) {
		bitmapCallback.imageLoaded((Bitmap) message.obj, imageUrl);
	    }
	};

	Thread loadImageThread = new Thread() {
	    @Override
	    public void run() {

		Bitmap bitmap = MCLibImageLoader.getInstance(context).loadBitmap(imageUrl, isForceGetByHttp);
		if (bitmap != null && bitmap.isRecycled()) {
		    bitmap = MCLibImageLoader.getInstance(context).loadBitmap(imageUrl, isForceGetByHttp);
		}

		if (!isForceReload && !isForceGetByHttp) {
		    bitmapCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
		}

		Message message = handler.obtainMessage(0, bitmap);
		handler.sendMessage(message);
	    }
	};
	MCLibImageUtil.threadPool.execute(loadImageThread);

	return null;
    }
}
