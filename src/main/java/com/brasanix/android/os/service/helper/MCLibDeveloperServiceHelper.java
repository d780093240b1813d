/*
 * Stores the app key in the same preferences file as the login user, and sends launch reports that
 * carry the key with the login uid. Both methods read the preferences at call time, so a key set
 * by updateAppKey goes into every later report.
 */
package com.brasanix.android.os.service.helper;

import android.content.Context;

import com.brasanix.android.api.HttpClientUtil;
import com.brasanix.android.constants.MCShareBrasaNixApiConstant;
import com.brasanix.android.model.MCLibUserInfo;
import com.brasanix.android.service.impl.MCLibUserInfoServiceImpl;
import com.brasanix.android.utils.MCLibIOUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * Keeps the developer's app key, beside the login user, and reports app launches to
 * API_WEB_SNS_SITE.
 */
public class MCLibDeveloperServiceHelper implements MCShareBrasaNixApiConstant {

    /**
     * Kept so that the requests of later starts send it too.
     */
    public static void updateAppKey(String appKey, Context context) {
        // commit writes synchronously, so getAppKey sees the key as soon as this returns. The
        // login user's keys in the same file are left as they are.
        context.getSharedPreferences(MCLibUserInfoServiceImpl.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(APP_KEY, appKey).commit();
    }

    public static String getAppKey(Context context) {
        // null until updateAppKey has run, and a null key is then sent as an empty value.
        return context.getSharedPreferences(MCLibUserInfoServiceImpl.PREFS_NAME,
                Context.MODE_PRIVATE).getString(APP_KEY, null);
    }

    /**
     * Sends one launch report: app key, login uid (-1 when none), package and the text of raw
     * resource msgRes. The reply is not read.
     */
    public static void onAppLaunched(int msgRes, Context context) {
        MCLibUserInfo user = new MCLibUserInfoServiceImpl(context).getLoginUser();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(APP_KEY, getAppKey(context));
        params.put(USER_ID, String.valueOf(user == null ? -1 : user.getUid()));
        params.put(PACKAGE_NAME, context.getPackageName());
        try {
            params.put(CONTENT, new String(MCLibIOUtil.readStream(context.getResources()
                    .openRawResource(msgRes)), "UTF-8"));
        } catch (IOException e) {
            // Without the message text, nothing is sent.
            return;
        }
        // Runs the post on the calling thread, and its result, including CONNECTION_FAIL, is
        // dropped.
        HttpClientUtil.doPostRequestUnGzip(API_WEB_SNS_SITE + "app/launched", params, context);
    }
}
