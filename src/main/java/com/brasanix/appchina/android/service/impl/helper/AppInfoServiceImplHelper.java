/*
 * Turns JSON replies into category, category-page and app-detail models. The public converters
 * return null when the top-level shape is wrong, and the service layer takes that as its cue to
 * read a status code instead. Absent fields take org.json defaults: "" for strings, 0 for numbers
 * and NaN for ratings. Category trees are built recursively through childAppCategoryList.
 */
package com.brasanix.appchina.android.service.impl.helper;

import android.util.Log;

import com.brasanix.appchina.android.api.constants.AppInfoRestfulApiConstant;
import com.brasanix.appchina.android.model.AppInfoModel;
import com.brasanix.appchina.android.model.CategoryItemAppInfoModel;
import com.brasanix.appchina.android.model.CategoryItemModel;
import com.brasanix.appchina.android.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoServiceImplHelper implements AppInfoRestfulApiConstant {

	/**
	 * Expects a top-level array of objects with "id", "name" and an optional "children" array. Any
	 * JSONException here, such as a body that is an object or one entry that is not an object,
	 * drops the whole result to null.
	 */
	public static List<CategoryModel> convertAppCategoryJson(String categoryJson) {
		List<CategoryModel> categoryList = new ArrayList<CategoryModel>();
		try {
			JSONArray jsonList = new JSONArray(categoryJson);
			int listSize = jsonList.length();
			for (int i = 0; i < listSize; i++) {
				CategoryModel category = new CategoryModel();
				JSONObject jsonCategory = jsonList.getJSONObject(i);
				// optInt gives 0 for a missing or non-numeric id.
				category.setId(jsonCategory.optInt("id"));
				category.setName(jsonCategory.optString("name"));
				// isNull is true both for an absent key and for JSON null, so such categories
				// never have their sub-list set.
				if (!jsonCategory.isNull("children")) {
					category.setCategoryList(childAppCategoryList(jsonCategory
							.optJSONArray("children")));
				}
				categoryList.add(category);
			}
		} catch (JSONException e) {
			// The exception is logged and swallowed; the null return is the only failure signal
			// the caller gets.
			Log.e("convertCategoryJson", e.toString());

			return null;
		}
		return categoryList;
	}

	private static List<CategoryModel> childAppCategoryList(JSONArray categoryArray) {
		// An empty children array gives null, not an empty list, so a leaf looks the same whether
		// "children" is absent, null or [].
		if (categoryArray.length() == 0) {
			return null;
		}
		List<CategoryModel> categoryList = new ArrayList<CategoryModel>();
		int listSize = categoryArray.length();
		for (int i = 0; i < listSize; i++) {
			CategoryModel category = new CategoryModel();
			try {
				JSONObject jsonCategory = categoryArray.getJSONObject(i);
				category.setId(jsonCategory.optInt("id"));
				category.setName(jsonCategory.optString("name"));
				if (!jsonCategory.isNull("children")) {
					category.setCategoryList(childAppCategoryList(jsonCategory
							.optJSONArray("children")));
				}
				categoryList.add(category);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return categoryList;
	}

	/**
	 * Parses one page of a category's apps. Null means the body was not a JSON object with a "list"
	 * array, such as an error reply. Missing numeric fields read as 0.
	 */
	public static CategoryItemModel convertAppCategoryItemJson(
			String categoryItemList) {
		CategoryItemModel categoryItem = new CategoryItemModel();
		try {
			JSONObject categoryItemObjet = new JSONObject(categoryItemList);
			// The category id is read as a long here, while the category list reads ids as int.
			categoryItem.setCategoryId(categoryItemObjet.optLong("id"));
			categoryItem.setCategroyName(categoryItemObjet.optString("name"));
			categoryItem.setListSize(categoryItemObjet.optInt("listSize"));
			categoryItem.setTotal(categoryItemObjet.optLong("total"));
			List<CategoryItemAppInfoModel> appInfoModelList=new ArrayList<CategoryItemAppInfoModel>();
			JSONArray appListArray=categoryItemObjet.getJSONArray("list");
			int listSize=appListArray.length();
			for(int i=0;i<listSize;i++){
				JSONObject categoryItemAppObject=appListArray.optJSONObject(i);
				appInfoModelList.add(getCategoryItemAppInfoModel(categoryItemAppObject));
			}
			categoryItem.setAppList(appInfoModelList);
			
		} catch (JSONException e) {
			Log.e("categoryItemModelList", e.toString());
			return null;
		}
		return categoryItem;
	}

	/**
	 * Maps one app entry. Strings default to "", numbers to 0 and the rating to NaN when a key is
	 * absent. The search helper keeps its own copy of this mapping, so a change here does not
	 * reach search results.
	 */
	private static CategoryItemAppInfoModel getCategoryItemAppInfoModel(JSONObject categoryItemAppObject) {
		CategoryItemAppInfoModel categoryItemAppInfoModel=new CategoryItemAppInfoModel();
		categoryItemAppInfoModel.setApkUrl(categoryItemAppObject.optString("apkUrl"));
		categoryItemAppInfoModel.setDownloadMax(categoryItemAppObject.optLong("downloadMax"));
		categoryItemAppInfoModel.setDownloadMin(categoryItemAppObject.optLong("downloadMin"));
		categoryItemAppInfoModel.setIconUrl(categoryItemAppObject.optString("iconUrl"));
		categoryItemAppInfoModel.setId(categoryItemAppObject.optInt("id"));
		categoryItemAppInfoModel.setLastUpdate(categoryItemAppObject.optString("lastUpdate"));
		categoryItemAppInfoModel.setName(categoryItemAppObject.optString("name"));
		categoryItemAppInfoModel.setPackageName(categoryItemAppObject.optString("packageName"));
		categoryItemAppInfoModel.setRating(categoryItemAppObject.optDouble("rating"));
		categoryItemAppInfoModel.setRatingCount(categoryItemAppObject.optInt("ratingCount"));
		categoryItemAppInfoModel.setSdkVersion(categoryItemAppObject.optInt("sdkVersion"));
		// The short description is read from the key "shorDesc".
		categoryItemAppInfoModel.setShortDesc(categoryItemAppObject.optString("shorDesc"));
		categoryItemAppInfoModel.setSize(categoryItemAppObject.optLong("size"));
		categoryItemAppInfoModel.setVersionCode(categoryItemAppObject.optLong("versionCode"));
		categoryItemAppInfoModel.setVersionName(categoryItemAppObject.optString("versionName"));
		return categoryItemAppInfoModel;
	}

	/**
	 * Returns null when the body is not an object with a "snapshotUrls" array, such as an error
	 * reply, or any snapshot entry is not an object.
	 * snapshotSize is copied from the field and not counted from the url list, so the two can
	 * differ.
	 */
	public static AppInfoModel convertAppInfoJson(String appInfo) {
		AppInfoModel appInfoModel=new AppInfoModel();
		try {
			JSONObject jsonObject=new JSONObject(appInfo);
			appInfoModel.setApkUrl(jsonObject.optString("apkUrl"));
			appInfoModel.setDownloadMax(jsonObject.optLong("downloadMax"));
			appInfoModel.setDownloadMin(jsonObject.optLong("downloadMin"));
			appInfoModel.setIconUrl(jsonObject.optString("iconUrl"));
			appInfoModel.setId(jsonObject.optInt("id"));
			appInfoModel.setLastUpdate(jsonObject.optString("lastUpdate"));
			appInfoModel.setName(jsonObject.optString("name"));
			appInfoModel.setPackageName(jsonObject.optString("packageName"));
			appInfoModel.setRating(jsonObject.optDouble("rating"));
			appInfoModel.setRatingCount(jsonObject.optInt("ratingCount"));
			appInfoModel.setSdkVersion(jsonObject.optInt("sdkVersion"));
			appInfoModel.setSize(jsonObject.optLong("size"));
			appInfoModel.setVersionCode(jsonObject.optLong("versionCode"));
			appInfoModel.setVersionName(jsonObject.optString("versionName"));
			appInfoModel.setDescription(jsonObject.optString("description"));
			// Example: a reply with "snapshotSize": 5 and three entries in "snapshotUrls" gives a
			// size of 5 and a three-item list.
			appInfoModel.setSnapshotSize(jsonObject.optInt("snapshotSize"));
			List<String> appInfoSnapshotUrlList=new ArrayList<String>();
			JSONArray appInfoSnapshotUrlArray=jsonObject.getJSONArray("snapshotUrls");
			int listSize=appInfoSnapshotUrlArray.length();
			for(int i=0;i<listSize;i++){
				JSONObject appInfoSnapshotUrlObject=appInfoSnapshotUrlArray.getJSONObject(i);
				// An entry without "url" adds "", so the list length always equals the array
				// length.
				appInfoSnapshotUrlList.add(appInfoSnapshotUrlObject.optString("url"));
			}
			appInfoModel.setAppInfoSnapshotUrlList(appInfoSnapshotUrlList);
		} catch (JSONException e) {
			// Discards the partly filled model, so callers never see fields that were set before
			// the failure.
			appInfoModel=null;
			Log.e("appInfoModel", e.toString());
		}
		return appInfoModel;
	}

}
