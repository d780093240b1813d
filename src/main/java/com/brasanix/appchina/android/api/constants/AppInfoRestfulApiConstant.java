/*
 * Holds JSON key names for reading category and app-detail responses.
 */
package com.brasanix.appchina.android.api.constants;

public interface AppInfoRestfulApiConstant {
	final String CHILDREN = "children";
	final String TOTAL = "total";
	final String LIST_SIZE = "listSize";
	final String LIST = "list";

	/**
	 * ID and SIZE have the same names and values as in AppChinaBaseRestfulApiConstant. A class
	 * implementing both interfaces must qualify them, or the compiler reports the reference as
	 * ambiguous.
	 */
	final String ID = "id";
	final String NAME = "name";
	final String SIZE = "size";
	final String ICON_URL = "iconUrl";
	final String APK_URL = "apkUrl";
	final String LAST_UPDATE = "lastUpdate";
	final String DOWNLOAD_MIN = "downloadMin";
	final String DOWNLOAD_MAX = "downloadMax";
	final String VERSION_NAME = "versionName";
	/**
	 * The key matched is exactly "shorDesc", so changing this string changes which response field
	 * is read.
	 */
	final String SHORT_DESC = "shorDesc";
	final String RATING = "rating";
	final String RATING_COUNT = "ratingCount";
	final String SDK_VERSION = "sdkVersion";
	final String VERSION_CODE = "versionCode";
	final String PACKAGE_NAME = "packageName";
	final String SNAPSHOT_SIZE = "snapshotSize";
	final String SNAPSHOT_URLS = "snapshotUrls";
	final String SNAPSHOT_URL = "url";
	final String DESCRIPTION = "description";

}
