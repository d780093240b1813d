/*
 * Exercises the bind-sites and more-info share screens against a StubServer, and holds helpers
 * that MCShareAppActivityTest imports. Each test starts its screen with an intent like the app
 * builds, then waits through waitFor until background loading has filled the list. Rows are then
 * read as status:button text. Binding runs without a real browser: fetch posts the bind page's
 * form to the stub, and the resulting URL goes to the dialog's WebViewClient as a navigation
 * would. The static userSyncSiteModelList on MCShareAppActivity is shared between the screens, so
 * setUp clears it before every test.
 */
package com.brasanix.share.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.android.model.MCShareSyncSiteModel;
import com.brasanix.share.android.activity.MCShareAppActivity;
import com.brasanix.share.android.activity.MCShareBindSitesActivity;
import com.brasanix.share.android.activity.MCShareMoreInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The share screens against the stand-in, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class MCShareScreensTest {
    /**
     * App key put in every screen's intent and expected back in the bind and more-info URLs.
     */
    static final String KEY = "mcbp-app-1001";
    StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start(0);
        // Static state outlives a test, so a list left by an earlier test would otherwise carry
        // into this one.
        MCShareAppActivity.userSyncSiteModelList = null;
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Same ten-second polling as the download test's helper, with Thread.yield between looper
     * idles so background threads get a turn.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    static String fetch(String url, String form) throws Exception {
        // With no form this is a GET that returns the body. With a form it POSTs the UTF-8 form
        // bytes and returns the URL the connection ended on after following redirects, such as a
        // success.jsp or fail.jsp page.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        // getURL is read only after the input stream has been consumed, because that is when
        // redirects have been followed.
        return form == null ? body.toString("UTF-8") : c.getURL().toString();
    }

    MCShareBindSitesActivity bindScreen(int uid) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MCShareBindSitesActivity.class)
                .putExtra("uid", uid).putExtra("appKey", KEY);
        MCShareBindSitesActivity a = Robolectric.buildActivity(MCShareBindSitesActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.mcLibAppChinaSearch);
        // Waits until the site list, loaded in the background, has at least one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return a;
    }

    /** Row texts "name:button" of the bind sites list. */
    static String rows(Activity a) {
        ListView list = a.findViewById(R.id.mcLibAppChinaSearch);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // mcLibFriendsStatus holds the site name and mcLibMyStatus the Bind or Unbind button
            // text.
            s.append(((TextView) row.findViewById(R.id.mcLibFriendsStatus)).getText()).append(':')
                    .append(((Button) row.findViewById(R.id.mcLibMyStatus)).getText()).append(' ');
        }
        return s.toString().trim();
    }

    static Button rowButton(Activity a, int position) {
        ListView list = a.findViewById(R.id.mcLibAppChinaSearch);
        // Returns the button of a freshly built row. Tests click it and then take the confirm or
        // bind dialog from the shadows.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.mcLibMyStatus);
    }

    int sitesAsked() {
        // Counts the site-list requests the stub logged, which tells a cached list apart from a
        // fresh fetch.
        return (int) stub.share.paths.stream().filter(p -> p.equals("sharesdk/sites.do")).count();
    }

    @Test
    public void bindSitesScreenListsSitesPerLanguageAndCaches() {
        MCShareBindSitesActivity a = bindScreen(7);
        // uid 7 starts with PhotoWall and NewsCircle bound, so their buttons offer Unbind.
        assertEquals("PhotoWall:Unbind LinkBook:Bind NewsCircle:Unbind", rows(a));
        assertEquals("English", ((Button) a.findViewById(R.id.mcLibAppChinaRank)).getText().toString());
        // Returns once the screen has requested a site icon from the image stub.
        waitFor(() -> stub.image.paths.contains("share/site_3.png"));

        // The language button opens a panel. Tapping the search bar switches to the other
        // language, reloads the rows and closes the panel.
        a.findViewById(R.id.mcLibAppChinaRank).performClick();
        waitFor(() -> a.findViewById(R.id.mcLibFriendsEvents).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.mcLibSearchBar).performClick();
        waitFor(() -> rows(a).equals("PhotoWall:Unbind TalkJP:Bind"));
        assertEquals("日本語", ((Button) a.findViewById(R.id.mcLibAppChinaRank)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.mcLibFriendsEvents).getVisibility());

        int asked = sitesAsked();
        // Binds site 4 on the server alone. The category button then refreshes, showing TalkJP as
        // Unbind after exactly one more sites.do request.
        stub.share.bindings.get(7).add(4);
        a.findViewById(R.id.mcLibAppChinaCategory).performClick();
        waitFor(() -> rows(a).equals("PhotoWall:Unbind TalkJP:Unbind"));
        assertEquals(asked + 1, sitesAsked());

        // A second visit shows the cached list of the language chosen last, without asking.
        MCShareBindSitesActivity again = bindScreen(7);
        assertEquals("PhotoWall:Bind TalkJP:Bind", rows(again));
        assertEquals("日本語", ((Button) again.findViewById(R.id.mcLibAppChinaRank)).getText().toString());
        assertEquals(asked + 1, sitesAsked());
    }

    @Test
    public void bindOpensBindPageAndSuccessOrFailShowsResult() throws Exception {
        // The stub fails the bind for uid 55 and accepts it for uid 7; both go through the same
        // dialog.
        for (int uid : new int[] {55, 7}) {
            MCShareBindSitesActivity a = bindScreen(uid);
            rowButton(a, 1).performClick();
            WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.mcLibSysMsgMaskLayer);
            String url = shadowOf(web).getLastLoadedUrl();
            // The dialog's WebView loads bind.do with site mark 3, the uid, the key and the
            // package name.
            assertEquals("http://sdk.example/sharesdk/bind.do?mark=3&userId=" + uid + "&appKey=" + KEY
                    + "&packageName=com.brasanix.autogen", url);
            assertTrue(fetch(url, null).contains("<form method=\"post\""));
            // What the page's form does when the user allows it.
            String end = fetch(url.substring(0, url.indexOf('?')), url.substring(url.indexOf('?') + 1));
            // Passing the end URL to onPageStarted lets the screen's client react as if the page
            // had navigated there.
            shadowOf(web).getWebViewClient().onPageStarted(web, end, null);
            shadowOf(Looper.getMainLooper()).idle();
            if (uid == 55) {
                assertTrue(end.contains("fail.jsp"));
                assertEquals("Binding the site failed.", ShadowToast.getTextOfLatestToast());
            } else {
                assertTrue(end.contains("success.jsp"));
                assertEquals("Site bound.", ShadowToast.getTextOfLatestToast());
                // Success adds site 3 to uid 7's server bindings, switches every row to Unbind and
                // puts site 3 first in the shared static list.
                assertTrue(stub.share.bindings.get(7).contains(3));
                assertEquals("PhotoWall:Unbind LinkBook:Unbind NewsCircle:Unbind", rows(a));
                assertEquals(3, MCShareAppActivity.userSyncSiteModelList.get(0).getSiteId());
            }
            // Whether the bind failed or succeeded, the dialog is closed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void unbindAfterConfirmOrFailureToast() {
        // Seeds the shared static list with PhotoWall, site 2, so the unbind must also remove it
        // there.
        MCShareSyncSiteModel photoWall = new MCShareSyncSiteModel();
        photoWall.setSiteId(2);
        MCShareAppActivity.userSyncSiteModelList = new ArrayList<>(java.util.List.of(photoWall));
        MCShareBindSitesActivity a = bindScreen(7);
        rowButton(a, 0).performClick();
        // The confirm dialog's positive button sends the unbind.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Site unbound.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stub.share.bindings.get(7).contains(2));
        assertTrue(MCShareAppActivity.userSyncSiteModelList.isEmpty());
        assertEquals("PhotoWall:Bind LinkBook:Bind NewsCircle:Unbind", rows(a));

        // Changes uid 7's bindings on the stub so NewsCircle's unbind is refused, and the button
        // keeps its Unbind label.
        stub.share.bindings.get(7).remove(6);
        Button newsCircle = rowButton(a, 2);
        newsCircle.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Unbinding the site failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Unbind", newsCircle.getText().toString());
    }

    @Test
    public void moreInfoLoadsAppPageWithImeiLanguageCountryAndKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission grant and device id let the screen put the IMEI in the URL; lan and cty
        // come from the default en-US locale.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        Intent i = new Intent(app, MCShareMoreInfoActivity.class).putExtra("appKey", KEY);
        Activity a = Robolectric.buildActivity(MCShareMoreInfoActivity.class, i).setup().get();
        WebView web = a.findViewById(R.id.mcLibSysMsgMaskLayer);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://sdk.example/sharesdk/wb/app.do?platType=1&imei=356938035643809&lan=en&cty=US&appKey="
                + KEY, url);
        // The page itself loads from the stub, which records the imei it was given.
        assertTrue(fetch(url, null).contains("<h1>AutoGen</h1>"));
        assertEquals("356938035643809", stub.share.appPages.get(0).get("imei"));
        // The recommend button closes the screen.
        a.findViewById(R.id.mcLibAppChinaRecommend).performClick();
        assertTrue(a.isFinishing());
    }
}
