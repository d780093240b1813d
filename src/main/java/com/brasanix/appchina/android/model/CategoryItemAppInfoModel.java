/*
 * Plain data holder for one app entry, filled through its setters; nothing is validated, so unset
 * fields keep Java defaults (0, 0.0 or null).
 */
package com.brasanix.appchina.android.model;

/**
 * One app of a category, featured, rank or search list.
 */
public class CategoryItemAppInfoModel extends BaseModel {
	private String apkUrl;
	private long downloadMax;
	private long downloadMin;
	private String iconUrl;
	/**
	 * MCLibListViewItemOnClickListener sends this as the APP_ID extra to open the details screen.
	 */
	private int id;
	/**
	 * Kept as text exactly as set, not parsed into a date.
	 */
	private String lastUpdate;
	private String name;
	private String packageName;
	/**
	 * Stored as a double so fractional scores survive; no range is enforced.
	 */
	private double rating;
	private int ratingCount;
	private int sdkVersion;
	private String shortDesc;
	/**
	 * A long, so sizes above the int range fit without overflow.
	 */
	private long size;
	private long versionCode;
	private String versionName;

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setDownloadMax(long downloadMax) {
		this.downloadMax = downloadMax;
	}

	public long getDownloadMin() {
		return downloadMin;
	}

	public void setDownloadMin(long downloadMin) {
		this.downloadMin = downloadMin;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public int getRatingCount() {
		return ratingCount;
	}

	public void setRatingCount(int ratingCount) {
		this.ratingCount = ratingCount;
	}

	public void setSdkVersion(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
