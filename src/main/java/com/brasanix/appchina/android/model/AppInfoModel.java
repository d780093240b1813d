/*
 * Adds a description, a snapshot count and a list of snapshot URLs to the fields inherited from
 * CategoryItemAppInfoModel.
 */
package com.brasanix.appchina.android.model;

import java.util.List;

public class AppInfoModel extends CategoryItemAppInfoModel {
	private String description;
	/**
	 * Stored independently of appInfoSnapshotUrlList, so the two can disagree. Nothing here keeps
	 * this count equal to the list size.
	 */
	private int snapshotSize;
	private List<String> appInfoSnapshotUrlList;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSnapshotSize() {
		return snapshotSize;
	}

	public void setSnapshotSize(int snapshotSize) {
		this.snapshotSize = snapshotSize;
	}

	public List<String> getAppInfoSnapshotUrlList() {
		return appInfoSnapshotUrlList;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show through the getter.
	 */
	public void setAppInfoSnapshotUrlList(List<String> appInfoSnapshotUrlList) {
		this.appInfoSnapshotUrlList = appInfoSnapshotUrlList;
	}

}
