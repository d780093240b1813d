/*
 * Holds the login user as it is read from or written to the "mc_lib_user" preferences by
 * MCLibUserInfoServiceImpl.
 */
package com.brasanix.android.model;

/**
 * The device's login user: the uid and nick name the server gave it and its password.
 */
public class MCLibUserInfo {
    /**
     * 0 when unset, and regUser leaves it 0 when registration fails.
     */
    private int uid;
    private String nickName;
    private String password;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
