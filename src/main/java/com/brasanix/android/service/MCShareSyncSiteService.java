/*
 * Operations for share target sites: fetching a user's bound sites or all sites from a server,
 * posting shared content and images, unbinding a site, and reading and writing a local cache of
 * site lists and of the last user. Each remote call takes appKey and domainUrl; the cache methods
 * take only a user id and data.
 */
package com.brasanix.android.service;

import com.brasanix.android.model.MCShareSyncSiteModel;
import com.brasanix.android.model.MCShareUserSitesModel;

import java.util.List;

public interface MCShareSyncSiteService {
    public List<MCShareSyncSiteModel> getAllSyncSites(int userId, String appKey, String domainUrl,
            boolean needUrl);

    public String shareInfo(int userId, String content, String picPath, String ids,
            String shareUrl, String appKey, String domainUrl);

    public String uploadImage(int userId, String uploadFile, String appKey, String domainUrl);

    public List<MCShareSyncSiteModel> getAllSites(int userId, String appKey, String domainUrl,
            String lan, String cty);
    public MCShareUserSitesModel getAllSitesLocally(int userId);

    public boolean unbindSite(int userId, int siteId, String appKey, String domainUrl);
    public void addOrUpdateAllSitesLocally(int userId, String lan, String cty, String siteListJson);

    public void addOrUpdateShareLastUser(int userId);
    public int getShareLastUser();
    public void addOrUpdateBindSiteLocally(int userId, String bindSiteListJson);
    /**
     * isUpdateAllSites asks for the full site list to be fetched from the server again, rather
     * than reused from the cache, before the user's row is written.
     */
    public boolean addOrUpdateSite(int userId, String appKey, String domainUrl, String lan, String cty,
            String bindSiteListJson, boolean isUpdateAllSites);
}
