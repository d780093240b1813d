/*
 * Pairs two CategoryModel values, a left one and a right one, as the data for one row. Either slot
 * may be left null, since nothing here requires both.
 */
package com.brasanix.lib.android.ui.activity.model;

import com.brasanix.appchina.android.model.CategoryModel;

public class MCLibAppChinaRecommendListModel {

	private CategoryModel leftCategoryModel;
	
	private CategoryModel rightCategoryModel;

	public CategoryModel getLeftCategoryModel() {
		return leftCategoryModel;
	}

	public void setLeftCategoryModel(CategoryModel leftCategoryModel) {
		this.leftCategoryModel = leftCategoryModel;
	}

	public CategoryModel getRightCategoryModel() {
		return rightCategoryModel;
	}

	public void setRightCategoryModel(CategoryModel rightCategoryModel) {
		this.rightCategoryModel = rightCategoryModel;
	}
	
}
