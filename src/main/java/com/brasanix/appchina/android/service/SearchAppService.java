package com.brasanix.appchina.android.service;

import com.brasanix.appchina.android.model.SearchAppInfoModel;

/**
 * Keyword search over apps, paged by start index and page size.
 */
public interface SearchAppService {

	/**
	 * 根据关键字搜索apk
	 * @param keyWord apk名字
	 * @param indexStart 页初始位置
	 * @param size 每页长度
	 */
	SearchAppInfoModel searchApp(String type,String keyWord,int indexStart,int size);

}
