/*
 * Drives the share sync-site service against a StubServer that is started fresh for each test. One
 * test checks how each reply becomes a code or a model list. Another checks which users the
 * service caches locally, and when a cached site list is reused, refetched or kept after a
 * failure. The last checks that writing one JSON list to the share database leaves the other list
 * in place.
 */
package com.brasanix.android;

import static org.junit.Assert.*;

import android.content.Context;

import com.brasanix.android.constants.MCShareBrasaNixApiConstant;
import com.brasanix.android.db.MCShareDBUtil;
import com.brasanix.android.model.MCShareSyncSiteModel;
import com.brasanix.android.model.MCShareUserSitesModel;
import com.brasanix.android.service.impl.MCShareSyncSiteServiceImpl;
import com.brasanix.android.service.impl.helper.MCShareSyncSiteServiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/** Reply parsing, cache rules of the share service, and the share database, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MCShareServiceRulesTest {
    /**
     * KEY is an app key the stub server answers for, and URL is its base; calls with another key
     * come back as unknownApp, and calls to an unknown host come back as RS_FAIL.
     */
    static final String KEY = "mcbp-app-1001", URL = "http://sdk.example/";
    StubServer stub;
    Context ctx = RuntimeEnvironment.getApplication();
    MCShareSyncSiteServiceImpl service = new MCShareSyncSiteServiceImpl(ctx);

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start(0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Counts the requests the stub's share endpoint logged for exactly this path, which shows
     * whether the service fetched the site list again.
     */
    long asked(String path) {
        return stub.share.paths.stream().filter(p -> p.equals(path)).count();
    }

    @Test
    public void repliesParse() {
        // The site argument is a comma-wrapped id list; user 7 has site 2 bound and site 3
        // unbound, as the unbind results below also show.
        assertEquals(MCShareBrasaNixApiConstant.RS_SUCC, service.shareInfo(7, "Hi", "", ",2,", "", KEY, URL));
        assertEquals("nonBindSite", service.shareInfo(7, "Hi", "", ",3,", "", KEY, URL));
        assertEquals("unknownApp", service.shareInfo(7, "Hi", "", ",2,", "", "nokey", URL));
        assertEquals(MCShareBrasaNixApiConstant.RS_FAIL, service.shareInfo(7, "Hi", "", ",2,", "", KEY, "http://nohost.example/"));
        // Text that is not JSON maps to the failure code instead of throwing.
        assertEquals(MCShareBrasaNixApiConstant.RS_FAIL, MCShareSyncSiteServiceHelper.formJsonRS("<html>"));

        assertFalse(service.unbindSite(7, 3, KEY, URL));
        assertTrue(service.unbindSite(7, 2, KEY, URL));

        // The language and country pair picks which list is returned; each bind URL is the base
        // URL plus the bind path, and a site in state 3 reports itself unbound.
        List<MCShareSyncSiteModel> sites = service.getAllSites(7, KEY, URL, "zh", "_TW");
        assertEquals(2, sites.size());
        assertEquals("http://img.example/share/site_1.png", sites.get(0).getSiteImage());
        assertEquals("http://sdk.example/sharesdk/bind.do", sites.get(0).getBindUrl());
        assertEquals(3, sites.get(1).getState());
        assertFalse(sites.get(1).isBind());

        List<MCShareSyncSiteModel> bound = service.getAllSyncSites(7, KEY, URL, false);
        assertEquals(1, bound.size());
        assertEquals(6, bound.get(0).getSiteId());
        assertEquals(1, bound.get(0).getState());

        // A user the stand-in has never seen gets a new id, carried on an empty placeholder.
        List<MCShareSyncSiteModel> fresh = service.getAllSyncSites(-1, KEY, URL, false);
        assertEquals(1, fresh.size());
        assertEquals(0, fresh.get(0).getSiteId());
        assertEquals(100, fresh.get(0).getUserId());
        assertNull(MCShareSyncSiteServiceHelper.formUploadImageJson("{\"rs\":0,\"photoPath\":\"a.jpg\"}"));
    }

    @Test
    public void serviceCachesOnlyPositiveUsersAndReusesCachedSiteList() {
        // Asking for user -1 makes the server assign id 100, and the service caches that id with
        // an empty bind list; the -1 id itself is never cached, even after a site-list request.
        service.getAllSyncSites(-1, KEY, URL, false);
        assertEquals("[]", service.getAllSitesLocally(100).getBindSiteListJson());
        service.getAllSites(-1, KEY, URL, "en", "US");
        assertNull(service.getAllSitesLocally(-1));

        // Once both of user 7's lists are fetched, the cache holds the language of the latest
        // site-list request and the matching ja/JP site list.
        service.getAllSyncSites(7, KEY, URL, false);
        service.getAllSites(7, KEY, URL, "ja", "JP");
        MCShareUserSitesModel cached = service.getAllSitesLocally(7);
        assertEquals("ja", cached.getLan());
        assertEquals(2, MCShareSyncSiteServiceHelper.getSyncSiteModelList(7, cached.getBindSiteListJson()).size());
        assertEquals("TalkJP", MCShareSyncSiteServiceHelper.getSyncSiteModelList(7, cached.getSiteListJson()).get(1).getSiteName());
        // Failed replies keep what is cached.
        service.getAllSyncSites(7, KEY, "http://nohost.example/", false);
        service.getAllSites(7, KEY, "http://nohost.example/", "ja", "JP");
        service.addOrUpdateSite(7, KEY, "http://nohost.example/", "ja", "JP", cached.getBindSiteListJson(), true);
        assertEquals(cached.getBindSiteListJson(), service.getAllSitesLocally(7).getBindSiteListJson());
        assertEquals(cached.getSiteListJson(), service.getAllSitesLocally(7).getSiteListJson());

        // addOrUpdateSite fetches the site list again only when its last argument is true; with
        // false it stores the new language and bind list but keeps the cached site list.
        long before = asked("sharesdk/sites.do");
        service.addOrUpdateSite(7, KEY, URL, "en", "US", "[]", false);
        assertEquals(before, asked("sharesdk/sites.do"));
        assertEquals("en", service.getAllSitesLocally(7).getLan());
        assertEquals(cached.getSiteListJson(), service.getAllSitesLocally(7).getSiteListJson());
        service.addOrUpdateSite(7, KEY, URL, "en", "US", "[]", true);
        assertEquals(before + 1, asked("sharesdk/sites.do"));
        assertEquals(3, MCShareSyncSiteServiceHelper.getSyncSiteModelList(7, service.getAllSitesLocally(7).getSiteListJson()).size());

        // With nothing stored the last user reads -1, a 0 is not stored, and a later id overwrites
        // an earlier one.
        assertEquals(-1, service.getShareLastUser());
        service.addOrUpdateShareLastUser(0);
        assertEquals(-1, service.getShareLastUser());
        service.addOrUpdateShareLastUser(7);
        service.addOrUpdateShareLastUser(9);
        assertEquals(9, service.getShareLastUser());
    }

    @Test
    public void databaseRoundTripKeepsTheOtherList() {
        // A second instance reads back what this one wrote, so the row comes from storage rather
        // than from one object's memory.
        MCShareDBUtil db = MCShareDBUtil.getNewInstance(ctx);
        assertNull(db.getUserSiteModel(5));
        // Trace: the first bind write creates the row with ja/JP, the site write then sets en/US,
        // and the later bind write with de/DE changes only the bind list; neither kind of write
        // touches the other list's JSON, while addOrUpdateSite below sets all four fields
        // together.
        assertTrue(db.addOrUpdateUserBindSite(5, "ja", "JP", "[b]"));
        assertTrue(db.addOrUpdateUserSite(5, "en", "US", "[s]"));
        assertTrue(db.addOrUpdateUserBindSite(5, "de", "DE", "[b2]"));
        MCShareUserSitesModel m = MCShareDBUtil.getNewInstance(ctx).getUserSiteModel(5);
        assertEquals("en|US|[s]|[b2]", m.getLan() + "|" + m.getCty() + "|" + m.getSiteListJson() + "|" + m.getBindSiteListJson());
        assertTrue(db.addOrUpdateSite(5, "fr", "FR", "[b3]", "[s3]"));
        m = db.getUserSiteModel(5);
        assertEquals("fr|FR|[s3]|[b3]", m.getLan() + "|" + m.getCty() + "|" + m.getSiteListJson() + "|" + m.getBindSiteListJson());
    }
}
