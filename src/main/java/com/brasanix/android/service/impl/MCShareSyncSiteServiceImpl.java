/*
 * Joins remote requests with the local SQLite cache: each remote method sends a request through
 * MCShareSyncSiteRestfulApiRequester, turns the JSON reply into models or a result string with a
 * helper, and may then write the result into the cache. Every cache access creates a fresh
 * MCShareDBUtil from the stored Context, so no database state is held between calls.
 * getAllSyncSites updates only the bound-site list, getAllSites updates only the full site list,
 * and addOrUpdateSite writes both together.
 */
package com.brasanix.android.service.impl;

import android.content.Context;

import com.brasanix.android.api.MCShareSyncSiteRestfulApiRequester;
import com.brasanix.android.db.MCShareDBUtil;
import com.brasanix.android.model.MCShareSyncSiteModel;
import com.brasanix.android.model.MCShareUserSitesModel;
import com.brasanix.android.service.MCShareSyncSiteService;
import com.brasanix.android.service.impl.helper.MCShareBaseJsonHelper;
import com.brasanix.android.service.impl.helper.MCShareSyncSiteServiceHelper;

import java.util.List;
import java.util.Locale;

public class MCShareSyncSiteServiceImpl implements MCShareSyncSiteService {

    /**
     * Passed to every request and every MCShareDBUtil; addOrUpdateBindSiteLocally also reads the
     * country from its resources.
     */
    private Context context;

    public MCShareSyncSiteServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public List<MCShareSyncSiteModel> getAllSyncSites(int userId, String appKey, String domainUrl,
            boolean needUrl) {
        String jsonStr = MCShareSyncSiteRestfulApiRequester.getAllSyncSites(userId, appKey, domainUrl, needUrl,
                context);

        List<MCShareSyncSiteModel> allSites = MCShareSyncSiteServiceHelper.formSyncSiteModels(jsonStr);

        // The id in the first returned site replaces the caller's.
        if (allSites.size() > 0) {
            userId = allSites.get(0).getUserId();
        }
        // The JSON is rebuilt from the parsed models, so the cache holds the helper's format
        // rather than the raw server reply.
        String jsonLocal = MCShareSyncSiteServiceHelper.buildSiteJsonStr(allSites);
        // Nothing is cached for non-positive ids, when no JSON could be built from the sites, or
        // for a failed reply: a reply with a list always gives at least one entry.
        if (jsonLocal != null && userId > 0 && allSites.size() > 0) {
            addOrUpdateBindSiteLocally(userId, jsonLocal);
        }
        return allSites;
    }

    @Override
    public String shareInfo(int userId, String content, String picPath, String ids,
            String shareUrl, String appKey, String domainUrl) {
        String jsonStr = MCShareSyncSiteRestfulApiRequester.shareInfo(userId, content, picPath,
                ids, shareUrl, appKey, domainUrl, context);
        return MCShareBaseJsonHelper.formJsonRS(jsonStr);
    }

    @Override
    public String uploadImage(int userId, String uploadFile, String appKey, String domainUrl) {
        String jsonStr = MCShareSyncSiteRestfulApiRequester.uploadShareImage(userId, uploadFile,
                appKey, domainUrl, context);
        return MCShareSyncSiteServiceHelper.formUploadImageJson(jsonStr);
    }

    @Override
    public List<MCShareSyncSiteModel> getAllSites(int userId, String appKey, String domainUrl,
            String lan, String cty) {
        String jsonStr = MCShareSyncSiteRestfulApiRequester.getAllSites(userId, appKey, domainUrl,
                lan, cty, context);

        List<MCShareSyncSiteModel> allSites = MCShareSyncSiteServiceHelper.formSiteModels(jsonStr,
                userId);
        String jsonLocal = MCShareSyncSiteServiceHelper.buildSiteJsonStr(allSites);
        // Same guard as getAllSyncSites: non-positive ids never reach the cache, and a reply with
        // no sites, as a failed one gives, keeps the cached list.
        if (jsonLocal != null && userId > 0 && allSites.size() > 0) {
            // addOrUpdateUserSite keeps any bound-site list already cached for this user.
            MCShareDBUtil dbUtil = MCShareDBUtil.getNewInstance(context);
            dbUtil.addOrUpdateUserSite(userId, lan, cty, jsonLocal);
        }
        return allSites;
    }

    @Override
    public MCShareUserSitesModel getAllSitesLocally(int userId) {

        MCShareDBUtil dbUtil = MCShareDBUtil.getNewInstance(context);
        return dbUtil.getUserSiteModel(userId);
    }

    @Override
    public boolean unbindSite(int userId, int siteId, String appKey, String domainUrl) {
        String jsonStr = MCShareSyncSiteRestfulApiRequester.unbindSite(userId, siteId, appKey,
                domainUrl, context);
        return MCShareSyncSiteServiceHelper.isUnbindSucc(jsonStr);
    }

    @Override
    public void addOrUpdateAllSitesLocally(int userId, String lan, String cty, String siteListJson) {
        MCShareDBUtil dbUtil = MCShareDBUtil.getNewInstance(context);
        dbUtil.addOrUpdateUserSite(userId, lan, cty, siteListJson);
    }

    @Override
    public void addOrUpdateShareLastUser(int userId) {
        // Ids of zero or below are ignored, so the stored last user is always positive and -1 from
        // getShareLastUser can only mean none is stored.
        if (userId > 0) {
            MCShareDBUtil dbUtil = MCShareDBUtil.getNewInstance(context);
            dbUtil.addOrUpdateLastUser(userId);
        }
    }

    @Override
    public int getShareLastUser() {
        MCShareDBUtil dbUtil = MCShareDBUtil.getNewInstance(context);
        return dbUtil.getShareLastUser();
    }

    @Override
    public void addOrUpdateBindSiteLocally(int userId, String bindSiteListJson) {
        MCShareDBUtil dbUtil = MCShareDBUtil.getNewInstance(context);
        // Language and country come from the current locale but are written only if the user has
        // no cached row yet; an existing row keeps its lan and cty. Example: a device in en-US
        // with no row for user 7 stores lan "en" and cty "US".
        String lan = Locale.getDefault().getLanguage();
        String cty = context.getResources().getConfiguration().locale.getCountry();
        dbUtil.addOrUpdateUserBindSite(userId, lan, cty, bindSiteListJson);
    }

    @Override
    public boolean addOrUpdateSite(int userId, String appKey, String domainUrl, String lan,
            String cty, String bindSiteListJson, boolean isUpdateAllSites) {
        MCShareDBUtil dbUtil = MCShareDBUtil.getNewInstance(context);
        // The cached row decides both whether a fetch is needed and which site list is kept when
        // the fetch returns nothing.
        MCShareUserSitesModel model = dbUtil.getUserSiteModel(userId);
        String siteListJson = "[]";
        // Fetch the full site list from the server when forced or nothing is cached yet.
        if (isUpdateAllSites || (model == null)) {
            String jsonStr = MCShareSyncSiteRestfulApiRequester.getAllSites(userId, appKey, domainUrl, lan,
                    cty, context);
            List<MCShareSyncSiteModel> allSites = MCShareSyncSiteServiceHelper.formSiteModels(
                    jsonStr, userId);
            siteListJson = MCShareSyncSiteServiceHelper.buildSiteJsonStr(allSites);
            // A reply with no sites, as a failed one gives, keeps the cached list.
            if (allSites.isEmpty() && model != null) {
                siteListJson = model.getSiteListJson();
            }
        } else {
            // This branch is reached only when a model exists and no refresh was requested, so the
            // cached list is reused without a request.
            if (model != null) {
                siteListJson = model.getSiteListJson();
            }
        }
        // Overwrites the whole row, so the caller's lan, cty and bindSiteListJson replace the
        // cached values, while siteListJson comes from the steps above.
        dbUtil.addOrUpdateSite(userId, lan, cty, bindSiteListJson, siteListJson);
        return true;
    }
}
