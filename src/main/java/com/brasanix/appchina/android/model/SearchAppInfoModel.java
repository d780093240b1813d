/*
 * Data holder for one page of search results, with the keyword, the page's app entries and the
 * counts used to reach the next page.
 */
package com.brasanix.appchina.android.model;

import java.util.List;

/**
 * One page of search results. nextIndexStart is where the following page starts.
 */
public class SearchAppInfoModel extends BaseModel {
	private long id;
	private String keyWord;
	private int listSize;
	private long total;
	/**
	 * An int while total is a long, so an offset beyond the int range cannot be held here.
	 */
	private int nextIndexStart;
	/**
	 * Holds the same item type as category lists, so the shared list click listener recognises
	 * these rows.
	 */
	private List<CategoryItemAppInfoModel> appList;

	public void setId(long id) {
		this.id = id;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public int getListSize() {
		return listSize;
	}

	public void setListSize(int listSize) {
		this.listSize = listSize;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public int getNextIndexStart() {
		return nextIndexStart;
	}

	public void setNextIndexStart(int nextIndexStart) {
		this.nextIndexStart = nextIndexStart;
	}

	public List<CategoryItemAppInfoModel> getAppList() {
		return appList;
	}

	public void setAppList(List<CategoryItemAppInfoModel> appList) {
		this.appList = appList;
	}

}
