package com.brasanix.android.service;

import com.brasanix.android.model.MCLibUserInfo;

/**
 * Sign-in and registration of the device user. The login user is kept on the device.
 */
public interface MCLibUserInfoService {
    /**
     * The stored login user, or null when none is stored.
     */
    public MCLibUserInfo getLoginUser();

    /**
     * Returns RS_SUCC or the server's reason. On success with isSavePwd the user is stored.
     */
    public String doLogin(int uid, String nickName, String email, String password,
            boolean isSavePwd, boolean isAutoLogin, String extra);

    /**
     * Registers a new device user and stores it. Never null; the uid is above zero only on
     * success.
     */
    public MCLibUserInfo regUser();
}
