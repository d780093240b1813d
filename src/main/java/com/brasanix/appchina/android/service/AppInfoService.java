package com.brasanix.appchina.android.service;

import com.brasanix.appchina.android.model.AppInfoModel;
import com.brasanix.appchina.android.model.CategoryItemModel;
import com.brasanix.appchina.android.model.CategoryModel;

import java.util.List;

/**
 * Fetches category trees, paged app lists per category and single app details. Implementations
 * report status through an error code on the returned model.
 */
public interface AppInfoService {
	
	/**
	 * 获取应用程序分类列表
	 */
	List<CategoryModel> getAppCategoryList(String type,String subType);

	/**
	 * 获取相应类别的应用程序列表
	 * @param id 类别id
	 * @param start 页初始位置
	 * @param size 每页长度
	 */
	CategoryItemModel getAppCategoryItem(String type,String subType,long id,int start,int size);

	/**
	 * 获取APP详细信息
	 * @param id app id
	 */
	AppInfoModel getAppInfo(String type,long id);

}
