/*
 * Fetches images over HTTP and stores them as files under LOCAL_POSITION_DIR below a base
 * location, serving later requests from disk. Each loadBitmap picks a file name and downloads when
 * that file is missing or a fetch is forced; it saves only unforced, non-null downloads and
 * otherwise decodes the stored file. If the cache folder can't be created, it just downloads. The
 * static helpers download raw image bytes, build cache paths on the SD card and decode a file at
 * reduced size. One shared instance is reached through getInstance.
 */
package com.brasanix.lib.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brasanix.android.service.MCLibFileTransferService;
import com.brasanix.android.service.impl.MCLibFileTransferServiceImpl;
import com.brasanix.android.utils.MCLibIOUtil;

import java.io.File;

public class MCLibImageLoader {

    private static MCLibImageLoader    instance;

    public static final String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix"
	    + MCLibIOUtil.FS + "imageCache" + MCLibIOUtil.FS;

    private Context activity;

    private MCLibImageLoader(Context activity) {
	this.activity = activity;
    }

    /**
     * The first Context passed is kept for the life of the instance; Contexts passed on later
     * calls are ignored.
     */
    public static MCLibImageLoader getInstance(Context activity) {
	if (instance == null) {
	    instance = new MCLibImageLoader(activity);
	}
	return instance;
    }

    public Bitmap loadBitmap(String urlString, final String size, final boolean isForceGetByHttp) {
	Bitmap bitmap;
	if (urlString == null || size == null || urlString.equals("")) {
	    return null;
	}

	// A "xgsize" placeholder takes the requested size, so each size gets its own file name. For
	// example, "icon_xgsize.png" with "320x480" becomes "icon_320x480.png".
	if (urlString.indexOf("xgsize") > -1) {
	    urlString = urlString.replace("xgsize", size);
	}

	final String baseLocation = MCLibIOUtil.getBaseLocalLocation(activity);
	final String imagePath = baseLocation + LOCAL_POSITION_DIR;
	if (!MCLibIOUtil.isDirExist(imagePath)) {
	    final boolean isMakeSucc = MCLibIOUtil.makeDirs(imagePath);
	    if (!isMakeSucc) {
		MCLibFileTransferService fts = new MCLibFileTransferServiceImpl(activity);
		bitmap = fts.getBitmapFromUrl(urlString);
		return bitmap;
	    }
	}
	// The cache key is the URL's last path segment, so two URLs with the same ending share one
	// file.
	final String fileName = getPathName(urlString);
	final boolean isFileExist = MCLibIOUtil.isFileExist(imagePath + fileName);
	// A forced fetch neither reads nor rewrites the stored file, so the disk copy stays as it was.
	if (!isFileExist || isForceGetByHttp) {
	    MCLibFileTransferService fts = new MCLibFileTransferServiceImpl(activity);
	    bitmap = fts.getBitmapFromUrl(urlString);
	    if (bitmap != null && !isForceGetByHttp) {
		MCLibIOUtil.saveImageFile(activity, bitmap, getImageType(fileName.substring(fileName.lastIndexOf(".") + 1)),
			LOCAL_POSITION_DIR + fileName, baseLocation);
	    }
	} else {
	    bitmap = BitmapFactory.decodeFile(imagePath + fileName);
	}

	return bitmap;
    }

    /**
     * Same cache flow as the sized overload, but with no placeholder substitution, and the file is
     * named by getAppImageName.
     */
    public Bitmap loadBitmap(String urlString, final boolean isForceGetByHttp) {
	Bitmap bitmap;
	final String baseLocation = MCLibIOUtil.getBaseLocalLocation(activity);
	final String imagePath = baseLocation + LOCAL_POSITION_DIR;
	if (!MCLibIOUtil.isDirExist(imagePath)) {
	    final boolean isMakeSucc = MCLibIOUtil.makeDirs(imagePath);
	    if (!isMakeSucc) {
		MCLibFileTransferService fts = new MCLibFileTransferServiceImpl(activity);
		bitmap = fts.getBitmapFromUrl(urlString);
		return bitmap;
	    }
	}
	final String fileName = getAppImageName(urlString);
	final boolean isFileExist = MCLibIOUtil.isFileExist(imagePath + fileName);
	if (!isFileExist || isForceGetByHttp) {
	    MCLibFileTransferService fts = new MCLibFileTransferServiceImpl(activity);
	    bitmap = fts.getBitmapFromUrl(urlString);
	    if (bitmap != null && !isForceGetByHttp) {
		MCLibIOUtil.saveImageFile(activity, bitmap, getImageType(fileName.substring(fileName.lastIndexOf(".") + 1)),
			LOCAL_POSITION_DIR + fileName, baseLocation);
	    }
	} else {
	    bitmap = BitmapFactory.decodeFile(imagePath + fileName);
	}

	return bitmap;
    }

    public static String getPathName(String url) {
	return url.substring(url.lastIndexOf("/") + 1);

    }

    public static String getAppImageName(String url) {
	// Takes the text starting four characters after the last '&', adds the character just before
	// that '&', then ".PNG". For example, "x?a=1&id=42" gives "42" + "1" + ".PNG" = "421.PNG". A
	// URL with no '&' makes charAt throw.
	String imageName = url.substring(url.lastIndexOf("&") + 4) + url.charAt(url.lastIndexOf("&") - 1) + ".PNG";
	return imageName;

    }

    /**
     * Matches the extension ignoring case; anything other than png or jpg, such as "gif" or
     * "jpeg", is saved as PNG.
     */
    public Bitmap.CompressFormat getImageType(String imageType) {
	if (imageType.equalsIgnoreCase("png")) {
	    return Bitmap.CompressFormat.PNG;
	} else if (imageType.equalsIgnoreCase("jpg")) {
	    return Bitmap.CompressFormat.JPEG;
	}

	return Bitmap.CompressFormat.PNG;
    }

    public static boolean downloadGif(String urlString, final String size, Context context) {
	if (urlString == null || size == null || urlString.equals("")) {
	    return false;
	}

	boolean isSucc = false;
	if (urlString.indexOf("xgsize") > -1) {
	    urlString = urlString.replace("xgsize", size);
	}
	// Uses the SD card path rather than getBaseLocalLocation, so this cache can sit in a different
	// folder from the one loadBitmap uses.
	final String baseLocation = MCLibIOUtil.getSDCardPath();
	byte[] imgData;
	if (baseLocation == null) {
	    isSucc = false;
	} else {
	    String imagePath = baseLocation + LOCAL_POSITION_DIR;
	    if (!MCLibIOUtil.isDirExist(imagePath)) {
		boolean isMakeSucc = MCLibIOUtil.makeDirs(imagePath);
		if (!isMakeSucc) {
		    return false;
		}
	    }
	    final String fileName = getPathName(urlString);
	    if (!MCLibIOUtil.isFileExist(imagePath + fileName)) {
		MCLibFileTransferService fts = new MCLibFileTransferServiceImpl(context);
		imgData = fts.getImageStream(urlString);
		isSucc = MCLibIOUtil.saveFile(imgData, LOCAL_POSITION_DIR + fileName, baseLocation);
	    } else {
		// An existing file counts as success without its content being checked or downloaded
		// again.
		isSucc = true;
	    }
	}
	return isSucc;
    }

    public static String getImageCachePath(String urlString) {
	String imageCachePath;
	final String baseLocation = MCLibIOUtil.getSDCardPath();
	if (baseLocation == null) {
	    imageCachePath = null;
	} else {
	    String imagePath = baseLocation + LOCAL_POSITION_DIR;
	    if (!MCLibIOUtil.isDirExist(imagePath)) {
		File imagePathDir = new File(imagePath);
		imagePathDir.mkdirs();
	    }
	    // The argument is appended unchanged, not reduced to its last path segment as getPathName
	    // would do.
	    String fileName = urlString;
	    imageCachePath = imagePath + fileName;
	}
	return imageCachePath;
    }

    public static String getImageCacheBasePath() {
	String imageCachePath;
	final String baseLocation = MCLibIOUtil.getSDCardPath();
	if (baseLocation == null) {
	    imageCachePath = null;
	} else {
	    imageCachePath = baseLocation + LOCAL_POSITION_DIR;
	}
	return imageCachePath;
    }

    /**
     * 获得缩放比例图片
     * 
     * @param path
     *            文件路径
     * @param scale
     *            缩放比例
     * @return
     */
    public static Bitmap getBitmap(String path, int scale) {
	// The decoder rounds inSampleSize down to a power of two and treats values of 1 or less as 1;
	// a value of 4 gives a quarter of the width and height.
	BitmapFactory.Options opt = new BitmapFactory.Options();
	opt.inSampleSize = scale;
	Bitmap sourceBitmap = BitmapFactory.decodeFile(path, opt);
	return sourceBitmap;
    }
}
