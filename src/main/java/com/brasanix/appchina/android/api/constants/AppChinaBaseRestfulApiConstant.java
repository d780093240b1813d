/*
 * Holds the request key names, fixed request values, endpoint and response code strings for the
 * AppChina requesters. Response codes are kept as strings, not numbers.
 */
package com.brasanix.appchina.android.api.constants;

public interface AppChinaBaseRestfulApiConstant {
	/**
	 * Interface fields are implicitly public static final, so the requesters that implement this
	 * interface use these names without qualification.
	 */
	final String CHANNEL = "channel";
	final String CHANNEL_VALUE = "api.lic.moxun";
	final String API_VER = "apiVer";
	final int API_VER_VALUE = 1;
	final String REQUEST_APPCHINA_URL = "http://www.appchina.com/market/api"; 

	final String API = "api";
	final String API_VALUE = "market.ThirdParty";
	/**
	 * doPostRequest sends the serialized request JSON under this form key.
	 */
	final String PARAM = "param";

	final String TYPE = "type";
	final String ID = "id";
	final String SUB_TYPE = "subType";
	final String START = "start";
	final String SIZE = "size";
	final String INDEX_START = "indexStart";
	final String QUERY = "query";

	final String CODE = "code";

	// response code
	final String RQ_SUCCESS = "1";
	final String RQ_FAIL = "0";
	final String RQ_ILLEGAL_PARAM = "2";
	final String RQ_INFO_INCOMPLETE = "1000";
	final String RQ_API_PROCESS_ERROR = "2000";
	final String RQ_NOT_SUPPORTED_API_VER = "3000";
	final String RQ_OTHER_ERROR = "500";
	final String RQ_INTERNAL_JSON_ERROR = "9";
	final String RQ_CONNECTION_FAIL = "-2";
	final String RQ_UNDEFINED = "-1";
}
