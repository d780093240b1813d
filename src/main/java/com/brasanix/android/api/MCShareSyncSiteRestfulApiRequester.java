/*
 * Builds one form post per share-server operation. newParams supplies the user id and app key that
 * every call sends, each method adds its own fields, and HttpClientUtil does the transport. The
 * methods keep no state and can be called in any order.
 */
package com.brasanix.android.api;

import android.content.Context;

import com.brasanix.android.constants.MCShareBrasaNixApiConstant;

import java.util.HashMap;

/**
 * Requests of the share server. Each posts to domainUrl + "sharesdk/..." and returns the reply's
 * text (or HttpClientUtil.CONNECTION_FAIL) for MCShareSyncSiteServiceHelper to read.
 */
public class MCShareSyncSiteRestfulApiRequester implements MCShareBrasaNixApiConstant {

    /**
     * The sites the user has bound; a user not known yet gets a new share user id.
     */
    public static String getAllSyncSites(int userId, String appKey, String domainUrl, boolean needUrl,
            Context context) {
        HashMap<String, String> params = newParams(userId, appKey);
        // Sent as the text "true" or "false".
        params.put(NEED_URL, String.valueOf(needUrl));
        return HttpClientUtil.doPostRequestUnGzip(domainUrl + "sharesdk/syncSites.do", params, context);
    }

    /**
     * All sites for a language and country, each with whether the user has bound it.
     */
    public static String getAllSites(int userId, String appKey, String domainUrl, String lan, String cty,
            Context context) {
        HashMap<String, String> params = newParams(userId, appKey);
        params.put(LAN, lan);
        params.put(COUNTRY, cty);
        return HttpClientUtil.doPostRequestUnGzip(domainUrl + "sharesdk/sites.do", params, context);
    }

    public static String unbindSite(int userId, int siteId, String appKey, String domainUrl, Context context) {
        HashMap<String, String> params = newParams(userId, appKey);
        // The site id travels under the MARK key.
        params.put(MARK, String.valueOf(siteId));
        return HttpClientUtil.doPostRequestUnGzip(domainUrl + "sharesdk/unbind.do", params, context);
    }

    /**
     * ids is the site ids joined by commas, as ",3,7,".
     */
    public static String shareInfo(int userId, String content, String picPath, String ids, String shareUrl,
            String appKey, String domainUrl, Context context) {
        // A null content, picture path, ids or share URL is sent as an empty value, because the
        // form encoder replaces null values with empty text.
        HashMap<String, String> params = newParams(userId, appKey);
        params.put(CONTENT, content);
        params.put(PIC_PATH, picPath);
        params.put(IDS, ids);
        params.put(SHARE_URL, shareUrl);
        return HttpClientUtil.doPostRequestUnGzip(domainUrl + "sharesdk/share.do", params, context);
    }

    /**
     * Sends the file as the multipart part PHOTO_PATH.
     */
    public static String uploadShareImage(int userId, String uploadFile, String appKey, String domainUrl,
            Context context) {
        // Only the user id and app key go with the file, and the whole file is read into memory
        // before the post.
        return HttpClientUtil.doPostMultipart(domainUrl + "sharesdk/upload.do", newParams(userId, appKey),
                PHOTO_PATH, uploadFile, context);
    }

    /**
     * A fresh map on each call, so callers may add fields without touching other requests.
     */
    private static HashMap<String, String> newParams(int userId, String appKey) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(USER_ID, String.valueOf(userId));
        params.put(APP_KEY, appKey);
        return params;
    }
}
