package com.brasanix.appchina.android.service.impl.helper;

import com.brasanix.appchina.android.api.constants.AppChinaBaseRestfulApiConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class AppChinaBaseJsonHelper implements AppChinaBaseRestfulApiConstant {
	
	 /**
	  * Maps a response to a status string. "connection_fail" gives "-2". A code of 0, 1, 2, 1000,
	  * 2000 or 3000 passes through. Any other code gives "500". A body that is not an object or
	  * lacks "code" gives RQ_INTERNAL_JSON_ERROR ("9").
	  */
	 public static String formJsonRS(String jsonStr) {
		  String rt = "1";
		  try {
		   if (jsonStr.equals("connection_fail")){
		    rt = "-2";
		   } else {
		    JSONObject obj = new JSONObject(jsonStr);
		    // Surrounding whitespace in the code is ignored, so " 1 " still counts as success.
		    String RS = obj.getString("code").trim();
		    if (RS.equals("1")) {
		     rt = "1";
		    } else if (RS.equals("2")||RS.equals("1000")||RS.equals("2000")||RS.equals("3000")) {
		     rt = RS;
		    } else if (RS.equals("0")) {
		     rt = "0";
		    } else {
		     rt = "500";
		    }
		   }
		  } catch (JSONException e) {
		   rt = RQ_INTERNAL_JSON_ERROR;
		  }
		  return rt;
	 }

}
