/*
 * Runs as a started service that logs the stored user in, or registers a new one, and is never
 * bound. On each start a background thread asks MCLibUserInfoServiceImpl for the saved login user.
 * If there is one, it logs in with that user's nickname and password. If not, it sets the app key
 * from a string resource and registers a new user. Either path calls
 * MCLibDeveloperServiceHelper.onAppLaunched, but only after the login or registration succeeds.
 */
package com.brasanix.autogen.base.sys.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brasanix.android.model.MCLibUserInfo;
import com.brasanix.android.os.service.helper.MCLibDeveloperServiceHelper;
import com.brasanix.android.service.MCLibUserInfoService;
import com.brasanix.android.service.impl.MCLibUserInfoServiceImpl;
import com.brasanix.autogen.R;

public class UserInfoSysService extends Service {

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service only does work when it is started.
        return null;
    }

    @Override
    public void onStart(final Intent intent, int startId) {
        super.onStart(intent, startId);

        // Login and registration run on a new thread so the start callback returns at once; each
        // start launches another thread.
        new Thread() {

            @Override
            public void run() {
                MCLibUserInfoService uis = new MCLibUserInfoServiceImpl(
                        UserInfoSysService.this);
                final MCLibUserInfo loginUserInfo = uis.getLoginUser();

                if (loginUserInfo != null) {

                    doUserLogin(loginUserInfo.getNickName(),
                            loginUserInfo.getPassword(), true, true);

                } else {
                    doUserAutoReg();
                }
            }
        }.start();
    }

    private void doUserLogin(String userNameOrEmail, String pwd,
            boolean isSavePwd, boolean isAutoLogin) {
        MCLibUserInfoService userInfoService = new MCLibUserInfoServiceImpl(
                this);

        String userName = userNameOrEmail;
        if (userNameOrEmail.indexOf("@") > -1) {
            userName = "-1";
        }
        String email = userNameOrEmail.indexOf("@") > -1 ? userNameOrEmail
                : "-1";

        String loginStatus = userInfoService.doLogin(-1, userName, email, pwd,
                isSavePwd, isAutoLogin, "false");
        // Only the status string "rs_succ" counts as success here.
        if (loginStatus.equals("rs_succ")) {
            MCLibDeveloperServiceHelper.onAppLaunched(R.raw.mc_lib_msg, this);
        }

    }

    private void doUserAutoReg() {

        // The app key is set before regUser is called.
        MCLibDeveloperServiceHelper.updateAppKey(
                getString(R.string.mc_lib_bp_app_key), this);

        MCLibUserInfoService userInfoService = new MCLibUserInfoServiceImpl(
                this);
        MCLibUserInfo user = userInfoService.regUser();
        // Registration counts as successful only when the returned uid is above zero.
        if (user.getUid() > 0) {

            MCLibDeveloperServiceHelper.onAppLaunched(R.raw.mc_lib_msg, this);
        }

    }

}
