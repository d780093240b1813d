/*
 * Signs in and registers the device user against API_WEB_SNS_SITE and keeps the resulting user in
 * shared preferences. doLogin and regUser post through HttpClientUtil, parse the reply with
 * org.json and, on success, call saveLoginUser, while getLoginUser reads the same keys back. The
 * app key from MCLibDeveloperServiceHelper lives in the same preferences file.
 */
package com.brasanix.android.service.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasanix.android.api.HttpClientUtil;
import com.brasanix.android.constants.MCShareBrasaNixApiConstant;
import com.brasanix.android.model.MCLibUserInfo;
import com.brasanix.android.os.service.helper.MCLibDeveloperServiceHelper;
import com.brasanix.android.service.MCLibUserInfoService;
import com.brasanix.android.service.impl.helper.MCShareBaseJsonHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login user is kept in the "mc_lib_user" preferences. Requests go to API_WEB_SNS_SITE.
 */
public class MCLibUserInfoServiceImpl implements MCLibUserInfoService, MCShareBrasaNixApiConstant {
    /**
     * MCLibDeveloperServiceHelper also uses this name, so renaming it moves the app key as well.
     */
    public static final String PREFS_NAME = "mc_lib_user";
    private static final String NICK_NAME = "nickName";
    private static final String PASSWORD = "password";

    private Context context;

    public MCLibUserInfoServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public MCLibUserInfo getLoginUser() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The nick name key decides whether a user is stored, and a missing uid then reads as 0.
        if (!prefs.contains(NICK_NAME)) {
            return null;
        }
        MCLibUserInfo user = new MCLibUserInfo();
        user.setUid(prefs.getInt(USER_ID, 0));
        user.setNickName(prefs.getString(NICK_NAME, null));
        user.setPassword(prefs.getString(PASSWORD, null));
        return user;
    }

    /**
     * isAutoLogin and the last argument are not sent.
     */
    @Override
    public String doLogin(int uid, String nickName, String email, String password,
            boolean isSavePwd, boolean isAutoLogin, String extra) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(USER_ID, String.valueOf(uid));
        params.put(NICK_NAME, nickName);
        params.put("email", email);
        params.put(PASSWORD, password);
        String jsonStr = HttpClientUtil.doPostRequestUnGzip(API_WEB_SNS_SITE + "user/login", params,
                context);
        String rs = MCShareBaseJsonHelper.formJsonRS(jsonStr);
        if (RS_SUCC.equals(rs) && isSavePwd) {
            try {
                // The stored uid and nick name come from the reply, not the arguments, while the
                // password is the one passed in. If the reply lacks either field, RS_FAIL is
                // returned and nothing is stored.
                JSONObject json = new JSONObject(jsonStr);
                MCLibUserInfo user = new MCLibUserInfo();
                user.setUid(json.getInt(USER_ID));
                user.setNickName(json.getString(NICK_NAME));
                user.setPassword(password);
                saveLoginUser(user);
            } catch (JSONException e) {
                return RS_FAIL;
            }
        }
        return rs;
    }

    @Override
    public MCLibUserInfo regUser() {
        HashMap<String, String> params = new HashMap<String, String>();
        // A null app key is sent as an empty value.
        params.put(APP_KEY, MCLibDeveloperServiceHelper.getAppKey(context));
        String jsonStr = HttpClientUtil.doPostRequestUnGzip(API_WEB_SNS_SITE + "user/reg", params,
                context);
        MCLibUserInfo user = new MCLibUserInfo();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // An RS other than 1, or a missing one (optInt gives 0), leaves the returned user
            // empty and nothing stored.
            if (json.optInt(RS) == 1) {
                // getString and getInt throw if a field is missing, which skips saveLoginUser. The
                // nick name and password already set stay on the returned user.
                user.setNickName(json.getString(NICK_NAME));
                user.setPassword(json.getString(PASSWORD));
                user.setUid(json.getInt(USER_ID));
                saveLoginUser(user);
            }
        } catch (JSONException e) {
            // The uid is set last, so it stays 0 here.
        }
        return user;
    }

    private void saveLoginUser(MCLibUserInfo user) {
        // Puts the three keys and commits synchronously. Other keys in the file, such as the app
        // key, are untouched.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(USER_ID, user.getUid()).putString(NICK_NAME, user.getNickName())
                .putString(PASSWORD, user.getPassword()).commit();
    }
}
