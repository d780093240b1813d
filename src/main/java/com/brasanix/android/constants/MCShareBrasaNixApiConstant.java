/*
 * String constants shared across the share code: key names for app settings, URLs, device and
 * locale details and cached site data; short result codes; two base web addresses; and a few
 * markers such as the OAuth version and gzip. Implementing the interface gives a class these names
 * without qualification.
 */
package com.brasanix.android.constants;

public interface MCShareBrasaNixApiConstant {
    /**
     * Most values in this group are short keys, such as "baseUrl" for BASE_URL, so changing a
     * value changes what is looked up, not just a label.
     */
    public static final String BASE_URL = "baseUrl";
    public static final String DOMAIN_URL = "domainUrl";
    public static final String APP_KEY = "appKey";
    public static final String APP_NAME = "name";
    public static final String APP_ID = "appId";
    public static final String APP_SECRET = "appSecret";
    public static final String ACCESS_SECRET = "accessSecret";
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String BIND_URL = "bindUrl";
    public static final String ACCESS_URL = "accessUrl";
    public static final String AUTHORIZE_URL = "authorizeUrl";
    public static final String REQUEST_URL = "requestUrl";
    public static final String SHARE_URL = "shareUrl";
    public static final String LIST = "list";
    public static final String ID = "id";
    public static final String STATE = "state";
    public static final String MARK = "mark";
    public static final String ICON = "icon";
    public static final String SYS_MSG_TYPE = "type";
    public static final String SMS_URL = "smsUrl";
    public static final String SYS_VERSION = "version";
    public static final String IDS = "ids";
    public static final String PIC_PATH = "picPath";
    public static final String CONTENT = "content";
    public static final String USER_ID = "userId";

    /**
     * Device and locale keys; the values "lan" and "cty" are also the column names that
     * MCShareDBUtil uses for the cached language and country.
     */
    public static final String PLAT_TYPE = "platType";
    public static final String UA = "ua";
    public static final String IMEI = "imei";
    public static final String IMSI = "imsi";
    public static final String COUNTRY = "cty";
    public static final String LAN = "lan";

    /**
     * NEED_URL's value "needUrl" matches the needUrl flag that getAllSyncSites takes.
     */
    public static final String NEED_URL = "needUrl";
    public static final String IS_CANCEL_SYNC = "isCancel";
    public static final String PHOTO_BASE_PATH = "image_baseUrl";
    public static final String PHOTO_PATH = "photoPath";
    public static final String IS_JSON = "isJson";
    /**
     * Result codes begin here: RS and RS_REASON are key names, while the other RS_ values are
     * outcome codes, except RS_FAIL, which holds a readable sentence rather than a short code.
     */
    public static final String RS_SUCC = "rs_succ";
    public static final String RS_LOGIN_FAIL = "loginFail";
    public static final String RS_NETWORK_UNAVAILABLE = "network_unavailable";
    public static final String RS_FAIL = "Connection fail, pls try again.";
    public static final String RS = "rs";
    public static final String RS_REASON = "reason";
    public static final String RS_EMAIL_EXIST = "emailExist";
    public static final String RS_NICK_NAME_EXIST = "nickNameExist";
    public static final String RS_MSG_BLOCK = "msgBlock";
    public static final String RS_BLOCK_ITSELF = "blockItself";
    public static final String RS_BLOCK_NON_USER = "blockNonUser";
    public static final String RS_NON_BIND_SITE = "nonBindSite";
    public static final String RS_PROHIBIT_PUBLISH = "prohibitPublish";

    public static final String IS_BIND = "bind";

    /**
     * Both base addresses end with a slash.
     */
    public static final String API_WEB_SNS_SITE = "http://sdk.example/";
    public static final String API_WEB_IMG_SITE = "http://img.example/";

    public static final String OAUTH_VERSION = "oauth";

    public static final String GZIP = "gzip";

    public static final String PACKAGE_NAME = "packageName";
}
