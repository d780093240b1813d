/*
 * Holds one category's page of apps together with the category id, name, page size and total
 * count.
 */
package com.brasanix.appchina.android.model;

import java.util.List;

public class CategoryItemModel extends BaseModel {
	private List<CategoryItemAppInfoModel> appList;
	private long categoryId;
	private String categroyName;
	/**
	 * listSize and total are plain stored values, not computed from appList. Callers must set them
	 * to match.
	 */
	private int listSize;
	private long total;

	public List<CategoryItemAppInfoModel> getAppList() {
		return appList;
	}

	/**
	 * Keeps the caller's list reference itself, so later changes to that list are visible through
	 * getAppList.
	 */
	public void setAppList(List<CategoryItemAppInfoModel> appList) {
		this.appList = appList;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategroyName() {
		return categroyName;
	}

	public void setCategroyName(String categroyName) {
		this.categroyName = categroyName;
	}

	public int getListSize() {
		return listSize;
	}

	public void setListSize(int listSize) {
		this.listSize = listSize;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

}
