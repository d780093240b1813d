/*
 * Turns a search reply into a SearchAppInfoModel. The page header fields are copied first, then
 * each element of "list" is mapped to a CategoryItemAppInfoModel by a private converter. The parse
 * fails as a whole, giving null, rather than field by field. Other absent fields fall back to
 * org.json defaults.
 */
package com.brasanix.appchina.android.service.impl.helper;

import android.util.Log;

import com.brasanix.appchina.android.api.constants.AppInfoRestfulApiConstant;
import com.brasanix.appchina.android.api.constants.SearchAppRestfulApiConstant;
import com.brasanix.appchina.android.model.CategoryItemAppInfoModel;
import com.brasanix.appchina.android.model.SearchAppInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAppServiceImplHelper implements AppInfoRestfulApiConstant,SearchAppRestfulApiConstant {

	/**
	 * Parses a search result page. It returns null only when the body is not a JSON object with a
	 * "list" array, such as an error reply, and absent numbers read as 0.
	 */
	public static SearchAppInfoModel convertSearchJson(
			String searchJson) {
		SearchAppInfoModel searchAppInfoModel=new SearchAppInfoModel();
		try {
			JSONObject categoryItemObjet = new JSONObject(searchJson);
			searchAppInfoModel.setId(categoryItemObjet.optLong("id"));
			// The keyword is taken from the reply's "name" field, not from the search request, so
			// it is "" when the reply has no "name".
			searchAppInfoModel.setKeyWord(categoryItemObjet.optString("name"));
			// listSize, total and nextIndexStart are copied from the reply, not counted from
			// "list", so they can differ from the parsed list's length.
			searchAppInfoModel.setListSize(categoryItemObjet.optInt("listSize"));
			searchAppInfoModel.setTotal(categoryItemObjet.optLong("total"));
			searchAppInfoModel.setNextIndexStart(categoryItemObjet.optInt("nextIndexStart"));
			List<CategoryItemAppInfoModel> appInfoModelList=new ArrayList<CategoryItemAppInfoModel>();
			// getJSONArray throws if "list" is absent or not an array, which sends control to the
			// catch and a null result.
			JSONArray appListArray=categoryItemObjet.getJSONArray("list");
			int listSize=appListArray.length();
			for(int i=0;i<listSize;i++){
				JSONObject categoryItemAppObject=appListArray.optJSONObject(i);
				appInfoModelList.add(getCategoryItemAppInfoModel(categoryItemAppObject));
			}
			searchAppInfoModel.setAppList(appInfoModelList);
		} catch (JSONException e) {
			Log.e("categoryItemModelList", e.toString());
			return null;
		}
		return searchAppInfoModel;
	}

	/**
	 * Same key-by-key mapping as the private converter in AppInfoServiceImplHelper; the two copies
	 * must be changed together for category pages and search results to match. Absent strings
	 * become "", absent numbers 0 and an absent rating NaN.
	 */
	private static CategoryItemAppInfoModel getCategoryItemAppInfoModel(
			JSONObject categoryItemAppObject) {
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
		categoryItemAppInfoModel.setShortDesc(categoryItemAppObject.optString("shorDesc"));
		categoryItemAppInfoModel.setSize(categoryItemAppObject.optLong("size"));
		categoryItemAppInfoModel.setVersionCode(categoryItemAppObject.optLong("versionCode"));
		categoryItemAppInfoModel.setVersionName(categoryItemAppObject.optString("versionName"));
		return categoryItemAppInfoModel;
	}

}
