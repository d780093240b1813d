/*
 * Recursive data holder: each node carries an id, a name and child nodes of the same type, so a
 * tree of any depth is built through setters.
 */
package com.brasanix.appchina.android.model;

import java.util.List;

/**
 * One category of the category tree; categoryList holds its children, or null when it has none.
 */
public class CategoryModel extends BaseModel {
	private int id;
	private String name;
	/**
	 * No copy is made; the list passed to setCategoryList is the one held and returned.
	 */
	private List<CategoryModel> categoryList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CategoryModel> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<CategoryModel> categoryList) {
		this.categoryList = categoryList;
	}

}
