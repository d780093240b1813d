/*
 * Helpers around installed and downloaded packages: format a byte count as megabytes, check
 * whether a package is installed as a user app, and find a downloaded APK file.
 */
package com.brasanix.lib.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brasanix.android.service.impl.MCLibAppDownloaderServiceImpl;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class MCLibApkInfoUtil {

    public static String getAppSize(long size) {
	// Integer division drops leftover bytes before the second division. For 5,000,000:
	// 5000000/1024 = 4882, then 4882/1024.0 = 4.767578125, which the substring below cuts to
	// "4.76", truncating rather than rounding.
	double appSize = (size / 1024 / 1024.0);
	// Plain digits, as String.valueOf gives "9.765625E-4" for 1 KB.
	String plainSize = BigDecimal.valueOf(appSize).toPlainString();
	String result = "";
	try {
	    result = plainSize.substring(0, plainSize.indexOf(".") + 3);
	} catch (Exception e) {
	    // With fewer than two decimals, the first substring runs past the end of the string. For
	    // example, 1,572,864 bytes gives "1.5", which is kept whole here.
	    result = plainSize.substring(0, plainSize.indexOf(".") + 2);
	}
	return result;
    }

    public static boolean isInstall(Context context, String packageName) {
	boolean result = false;
	List<ApplicationInfo> installed = getInstallApkPackageName(context);
	for (ApplicationInfo info : installed) {
	    // updated system apps and non-system apps count as user-installed
	    boolean userApp = false;
	    if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
		userApp = true;
	    } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
		userApp = false;
	    } else {
		userApp = true;
	    }
	    // A package that is only a preinstalled system app is skipped, so isInstall returns false
	    // for it even though it is on the device.
	    if (userApp) {
		if (info.packageName.equals(packageName)) {
		    result = true;
		    break;
		}
	    }
	}
	return result;
    }

    private static List<ApplicationInfo> getInstallApkPackageName(Context context) {
	List<ApplicationInfo> result;
	PackageManager pm = context.getPackageManager();
	result = pm.getInstalledApplications(0);
	return result;
    }

    public static File getApk(Context context, String name) {
	Log.e("apk name", name);
	String appFileLocation = MCLibAppDownloaderServiceImpl.getAppFileLocation(context, name);
	File file = new File(appFileLocation);
	// Returns null rather than a File when nothing exists at the download location.
	if (!file.exists()) {
	    file = null;
	}
	return file;
    }
}
