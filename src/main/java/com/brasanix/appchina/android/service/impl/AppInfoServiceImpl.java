/*
 * Serves the category tree, one page of a category's apps and one app's details. Each method
 * fetches the raw reply through AppInfoRestfulApiRequester with the stored Context, logs it, then
 * parses it with AppInfoServiceImplHelper. When the parser returns null,
 * AppChinaBaseJsonHelper.formJsonRS reads the same reply for a status code, and that code is put
 * on a blank model. A parsed result is marked "1". Callers read that error code instead of
 * catching exceptions.
 */
package com.brasanix.appchina.android.service.impl;

import android.content.Context;
import android.util.Log;

import com.brasanix.appchina.android.api.AppInfoRestfulApiRequester;
import com.brasanix.appchina.android.model.AppInfoModel;
import com.brasanix.appchina.android.model.CategoryItemModel;
import com.brasanix.appchina.android.model.CategoryModel;
import com.brasanix.appchina.android.service.AppInfoService;
import com.brasanix.appchina.android.service.impl.helper.AppChinaBaseJsonHelper;
import com.brasanix.appchina.android.service.impl.helper.AppInfoServiceImplHelper;

import java.util.ArrayList;
import java.util.List;

public class AppInfoServiceImpl implements AppInfoService {
	
	/**
	 * Passed to the requester on each call; it is the only state this class keeps.
	 */
	private Context context;
	
	public AppInfoServiceImpl(Context context){
		this.context=context;
	}

	@Override
	public List<CategoryModel> getAppCategoryList(String type,String subType) {
		String categoryJson=AppInfoRestfulApiRequester.getAppCategory(context, type, subType);
		Log.e("categoryJson", categoryJson);
		List<CategoryModel>categoryList= AppInfoServiceImplHelper.convertAppCategoryJson(categoryJson);
		// Null means the body was not a JSON array. formJsonRS then gives "1" only for code "1",
		// which yields an empty list.
		if(categoryList==null){
			categoryList=new ArrayList<CategoryModel>();
			CategoryModel categoryModel=new CategoryModel();
			// Example: the reply "connection_fail" is not an array, so this gives "-2" and the
			// list holds one blank CategoryModel with that code.
			String error_code=AppChinaBaseJsonHelper.formJsonRS(categoryJson);
			if(!error_code.equals("1")){
				categoryModel.setErrorCode(error_code);
				categoryList.add(categoryModel);
			}else{
				categoryList=new ArrayList<CategoryModel>();
			}
		}else if(!categoryList.isEmpty()){
			// Only element 0 carries the status. An empty JSON array also ends up as an empty list
			// with no status, so callers cannot tell it apart from the code "1" case.
			CategoryModel categoryModel=categoryList.get(0);
			categoryModel.setErrorCode("1");
		}
		return categoryList;
	}

	@Override
	public CategoryItemModel getAppCategoryItem(String type,
			String subType, long id, int start, int size) {
		String categoryItemList=AppInfoRestfulApiRequester.getAppCategoryItemList(context, type, subType, id, start, size);
		Log.e("categoryItemList", categoryItemList);
		CategoryItemModel categoryItemModel=AppInfoServiceImplHelper.convertAppCategoryItemJson(categoryItemList);
		// A blank model still gets "1" whenever the reply carries code "1". Code "1" alone does
		// not prove the fields were filled.
		if(categoryItemModel==null){
			categoryItemModel=new CategoryItemModel();
			String error_code=AppChinaBaseJsonHelper.formJsonRS(categoryItemList);
			if(!error_code.equals("1")){
				categoryItemModel.setErrorCode(error_code);
			}
			else{
				categoryItemModel.setErrorCode("1");
			}
		}else{
			// The parser never reads "code", so any reply with a "list" array is marked "1"
			// whatever its code says.
			categoryItemModel.setErrorCode("1");
		}
		return categoryItemModel;
	}

	@Override
	public AppInfoModel getAppInfo(String type, long id) {
		String appInfo=AppInfoRestfulApiRequester.getAppInfo(context, type, id);
		Log.e("appInfo", appInfo);
		AppInfoModel appInfoModel=AppInfoServiceImplHelper.convertAppInfoJson(appInfo);
		// Same rule as above: a null parse of a reply with code "1" yields an empty model marked
		// "1".
		if(appInfoModel==null){
			appInfoModel=new AppInfoModel();
			String error_code=AppChinaBaseJsonHelper.formJsonRS(appInfo);
			if(!error_code.equals("1")){
				appInfoModel.setErrorCode(error_code);
			}
			else{
				appInfoModel.setErrorCode("1");
			}
		}else{
			// Marked "1" once the reply has a "snapshotUrls" array of objects, without looking at
			// its "code".
			appInfoModel.setErrorCode("1");
		}
		return appInfoModel;
	}

}
