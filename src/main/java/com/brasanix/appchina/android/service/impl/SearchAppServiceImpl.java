/*
 * Runs a keyword search. SearchAppRestfulApiRequester fetches the reply with the stored Context,
 * and SearchAppServiceImplHelper parses it. A null parse is replaced by a blank model carrying the
 * status from AppChinaBaseJsonHelper.formJsonRS, so the caller always gets a model whose error
 * code it can check.
 */
package com.brasanix.appchina.android.service.impl;

import android.content.Context;
import android.util.Log;

import com.brasanix.appchina.android.api.SearchAppRestfulApiRequester;
import com.brasanix.appchina.android.model.SearchAppInfoModel;
import com.brasanix.appchina.android.service.SearchAppService;
import com.brasanix.appchina.android.service.impl.helper.AppChinaBaseJsonHelper;
import com.brasanix.appchina.android.service.impl.helper.SearchAppServiceImplHelper;

public class SearchAppServiceImpl implements SearchAppService {

	/**
	 * Only passed on to the requester.
	 */
	private Context context;
	
	public SearchAppServiceImpl(Context context){
		this.context=context;
	}
	
	@Override
	public SearchAppInfoModel searchApp(String type,
			String keyWord, int indexStart, int size) {
		String searchJson =SearchAppRestfulApiRequester.searchApp(context, type, keyWord, indexStart, size);
		Log.e("searchJson", searchJson);
		SearchAppInfoModel searchAppInfoModel=SearchAppServiceImplHelper.convertSearchJson(searchJson);
		// Null means the body was not a JSON object with a list. The model returned is then empty
		// and marked with formJsonRS's code.
		if(searchAppInfoModel==null){
			searchAppInfoModel=new SearchAppInfoModel();
			String error_code=AppChinaBaseJsonHelper.formJsonRS(searchJson);
			if(!error_code.equals("1")){
				searchAppInfoModel.setErrorCode(error_code);
			}
			else{
				searchAppInfoModel.setErrorCode("1");
			}
		}else{
			// Parsed results are marked "1" without reading the reply's "code"; an empty "list"
			// still counts as success.
			searchAppInfoModel.setErrorCode("1");
		}
		return searchAppInfoModel;
	}

}
