/*
 * Holds one cache row in memory. The two list fields keep the JSON text as stored, unparsed, and
 * each getter returns null until its setter is called.
 */
package com.brasanix.android.model;

/**
 * A cached row of the ShareSiteCache table: the user's language, country, all sites and bound
 * sites, the two lists as JSON text.
 */
public class MCShareUserSitesModel {
    private int userId;
    /**
     * lan and cty record the language and country that the cached lists were fetched for.
     */
    private String lan;
    private String cty;
    private String siteListJson;
    private String bindSiteListJson;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getLan() {
        return lan;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public String getCty() {
        return cty;
    }

    public void setCty(String cty) {
        this.cty = cty;
    }

    public String getSiteListJson() {
        return siteListJson;
    }

    public void setSiteListJson(String siteListJson) {
        this.siteListJson = siteListJson;
    }

    public String getBindSiteListJson() {
        return bindSiteListJson;
    }

    public void setBindSiteListJson(String bindSiteListJson) {
        this.bindSiteListJson = bindSiteListJson;
    }
}
