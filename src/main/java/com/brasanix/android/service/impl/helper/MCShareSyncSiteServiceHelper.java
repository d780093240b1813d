/*
 * Converts server JSON text about sharing sites into lists of MCShareSyncSiteModel, and converts
 * those lists back into JSON. Two parsers read site lists from server responses. Two small readers
 * check an "rs" result field. buildSiteJsonStr and getSyncSiteModelList work as a pair: the first
 * writes id, name, icon, bindUrl and state, and the second reads the same keys back. No method
 * throws on bad JSON; each returns an empty, partial, null or false result instead.
 */
package com.brasanix.android.service.impl.helper;

import com.brasanix.android.constants.MCShareBrasaNixApiConstant;
import com.brasanix.android.model.MCShareSyncSiteModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCShareSyncSiteServiceHelper extends MCShareBaseJsonHelper implements MCShareBrasaNixApiConstant {

    /**
     * Reads userId, baseUrl and smsUrl once from the top level and copies them into every model.
     * If "list" is missing, the result is empty. If "list" is present but empty, the result holds
     * a single model with only userId set. If an element is not an object, getJSONObject throws,
     * and the models built before that element are still returned.
     */
    public static List<MCShareSyncSiteModel> formSyncSiteModels(String jsonStr) {
        List<MCShareSyncSiteModel> list = new ArrayList<MCShareSyncSiteModel>();
        try {
            JSONObject json = new JSONObject(jsonStr);
            int userId = json.optInt("userId");
            String baseUrl = json.optString("baseUrl");
            String smsUrl = json.optString("smsUrl");
            JSONArray siteArray = json.optJSONArray("list");
            if (siteArray != null) {
                // An empty array still produces one entry, so the caller receives the user id even
                // when the user has no sites.
                if (siteArray.length() == 0) {
                    MCShareSyncSiteModel siteModel = new MCShareSyncSiteModel();
                    siteModel.setUserId(userId);
                    list.add(siteModel);
                } else {
                    for (int i = 0; i < siteArray.length(); i++) {
                        MCShareSyncSiteModel siteModel = new MCShareSyncSiteModel();
                        JSONObject siteJson = siteArray.getJSONObject(i);
                        int siteId = siteJson.optInt("mark");
                        String siteName = siteJson.optString("name");
                        String siteImage = siteJson.optString("icon");
                        siteModel.setSiteId(siteId);
                        siteModel.setUserId(userId);
                        siteModel.setSiteName(siteName);
                        siteModel.setSiteImage(baseUrl + siteImage);
                        siteModel.setSmsUrl(smsUrl);
                        siteModel.setState(1);
                        list.add(siteModel);
                    }
                }
            }
        } catch (JSONException e) {

        }
        return list;
    }

    /**
     * The caller supplies userId here because this response does not carry it. An empty or missing
     * "list" yields an empty result, unlike formSyncSiteModels.
     */
    public static List<MCShareSyncSiteModel> formSiteModels(String jsonStr, int userId) {
        List<MCShareSyncSiteModel> list = new ArrayList<MCShareSyncSiteModel>();
        try {
            JSONObject json = new JSONObject(jsonStr);
            String baseUrl = json.optString("baseUrl");
            String domainUrl = json.optString("domainUrl");
            JSONArray siteArray = json.optJSONArray("list");
            if (siteArray != null) {
                for (int i = 0; i < siteArray.length(); i++) {
                    MCShareSyncSiteModel siteModel = new MCShareSyncSiteModel();
                    JSONObject siteJson = siteArray.getJSONObject(i);
                    int siteId = siteJson.optInt("id");
                    String siteName = siteJson.optString("name");
                    String siteImage = siteJson.optString("picPath");
                    boolean bind = siteJson.optBoolean("bind");
                    String bindUrl = siteJson.optString("bindUrl");
                    siteModel.setSiteId(siteId);
                    siteModel.setUserId(userId);
                    siteModel.setSiteName(siteName);
                    siteModel.setSiteImage(baseUrl + siteImage);
                    siteModel.setBind(bind);
                    // A missing "bind" key reads as false through optBoolean, so such a site gets
                    // state 3. Only an explicit true gives state 1.
                    if (bind) {
                        siteModel.setState(1);
                    } else {
                        siteModel.setState(3);
                    }
                    // The relative bindUrl is prefixed with the top-level domainUrl, just as the
                    // icon is prefixed with baseUrl.
                    siteModel.setBindUrl(domainUrl + bindUrl);
                    list.add(siteModel);
                }
            }
        } catch (JSONException e) {

        }
        return list;
    }

    /**
     * Returns null when rs is 0, when rs is missing (optInt gives 0), or when the text does not
     * parse. Any other rs value, for example 2, is treated as success and returns image_baseUrl +
     * photoPath.
     */
    public static String formUploadImageJson(String jsonStr) {
        String url = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            int rs = json.optInt("rs");
            if (rs == 0) {
                url = null;
            } else {
                String baseUrl = json.optString("image_baseUrl");
                String imgPath = json.optString("photoPath");
                url = baseUrl + imgPath;
            }
        } catch (JSONException e) {

        }
        return url;
    }

    /**
     * Only an rs of exactly 1 gives true. A missing rs, any other value, or unparsable text gives
     * false.
     */
    public static boolean isUnbindSucc(String jsonStr) {
        boolean result = false;
        try {
            JSONObject json = new JSONObject(jsonStr);
            int rs = json.optInt("rs");
            if (rs == 1) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {

        }
        return result;
    }

    /**
     * Models with siteId 0 or below are skipped. userId, smsUrl and bind are not written. An empty
     * list gives "[]". A null siteList or any failure while putting values is caught, and the
     * method returns null.
     */
    public static String buildSiteJsonStr(List<MCShareSyncSiteModel> siteList) {
        JSONArray jsons = new JSONArray();
        try {
            for (int i = 0; i < siteList.size(); i++) {
                MCShareSyncSiteModel model = siteList.get(i);
                if (model.getSiteId() > 0) {
                    JSONObject json = new JSONObject();
                    json.put("id", model.getSiteId());
                    json.put("name", model.getSiteName());
                    json.put("icon", model.getSiteImage());
                    json.put("bindUrl", model.getBindUrl());
                    json.put("state", model.getState());
                    jsons.put(json);
                }
            }

        } catch (Exception e) {
            return null;
        }
        return jsons.toString();
    }

    /**
     * Reads the array written by buildSiteJsonStr. userId comes from the argument because it is
     * not stored in the JSON. The icon is taken as it is, with no baseUrl prefix. On failure, the
     * models read so far are returned.
     */
    public static List<MCShareSyncSiteModel> getSyncSiteModelList(int userId, String json) {
        List<MCShareSyncSiteModel> list = new ArrayList<MCShareSyncSiteModel>();
        try {
            JSONArray siteArray = new JSONArray(json);
            for (int i = 0; i < siteArray.length(); i++) {
                JSONObject jsonObj = siteArray.getJSONObject(i);
                MCShareSyncSiteModel siteModel = new MCShareSyncSiteModel();
                siteModel.setSiteId(jsonObj.optInt("id"));
                siteModel.setSiteImage(jsonObj.optString("icon"));
                siteModel.setSiteName(jsonObj.optString("name"));
                siteModel.setBindUrl(jsonObj.optString("bindUrl"));
                siteModel.setState(jsonObj.optInt("state"));
                siteModel.setUserId(userId);
                list.add(siteModel);
            }

        } catch (Exception e) {
        }
        return list;
    }
}
