/*
 * Exercises the app-market screens end to end under Robolectric against a StubServer whose
 * MarketStub holds the categories, app lists and search results and logs every request as JSON.
 * Screens load on background tasks, so the helpers poll with waitFor, drain the serial AsyncTask
 * queue with settle, and idle the main looper so that results reach the views. Paging is driven by
 * putting the footer row in view and calling a screen's scroll listener by hand. Each test
 * compares what a list shows with the stub's own data and checks the paging fields that each
 * request sends.
 */
package com.brasanix.lib.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brasanix.appchina.android.service.impl.AppInfoServiceImpl;
import com.brasanix.appchina.android.service.impl.SearchAppServiceImpl;
import com.brasanix.appchina.android.service.impl.helper.AppChinaBaseJsonHelper;
import com.brasanix.lib.android.R;
import com.brasanix.lib.android.utils.MCLibApkInfoUtil;
import com.brasanix.lib.android.utils.MCLibImageUtil;
import com.brasanix.lib.android.utils.MCLibRequestAppChinaErrorUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.ImageStub;
import stubserver.MarketStub;
import stubserver.StubServer;

/** The market screens as the app opens them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MCLibAppChinaMarketTest {

    private StubServer stub;

    @Before
    public void startStub() throws Exception {
        stub = StubServer.start(0);
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /**
     * Polls for up to ten seconds, idling the main looper on every pass so that posted results
     * run, and sleeping 5 ms so background threads can progress; a condition that is never met
     * fails with a timeout message instead of hanging.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Waits until the market tasks queued so far have run and their results are shown. */
    static void settle() throws InterruptedException {
        // The latch can only count down after every task queued earlier on the serial executor, so
        // reaching zero means their background work is done; the final idle then delivers what
        // they posted to the main thread.
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Shows the footer row and lets the list's scroll listener see the scroll stop. */
    static void scrollToFooter(ListView list, AbsListView.OnScrollListener listener) {
        // Selecting the last position, the footer, scrolls it into view; the check confirms layout
        // really shows it before the listener is called by hand, since no real scroll gesture
        // happens.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The app names a list shows (footer excluded). */
    static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        // The loop stops one short of getCount because the last row is the footer, and each row is
        // built fresh through the adapter with no recycled view.
        for (int i = 0; i < list.getCount() - 1; i++) {
            names.append(text(list.getAdapter().getView(i, null, list), R.id.appName)).append(',');
        }
        return names.toString();
    }

    /**
     * Builds the same comma-terminated string from the stub's data, so it compares directly with
     * names(ListView).
     */
    static String names(List<MarketStub.App> apps) {
        StringBuilder names = new StringBuilder();
        for (MarketStub.App app : apps) {
            names.append(app.name).append(',');
        }
        return names.toString();
    }

    JSONObject lastRequest() {
        // The newest request the market stub logged, used to check the fields of the page just
        // fetched.
        return stub.market.requests.get(stub.market.requests.size() - 1);
    }

    MCLibAppChinaBundleActivity openBundle() throws InterruptedException {
        // setup drives the activity through create, start and resume; the categories load in the
        // background, so the wait is for an adapter that already has rows.
        final MCLibAppChinaBundleActivity bundle = Robolectric.buildActivity(MCLibAppChinaBundleActivity.class).setup().get();
        final ListView categories = bundle.findViewById(R.id.mcLibAppChinaListView);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        return bundle;
    }

    /** Taps the first category and opens the screen it asks for. */
    Intent tapFirstCategory(MCLibAppChinaBundleActivity bundle) {
        ListView categories = bundle.findViewById(R.id.mcLibAppChinaListView);
        // Clicks the left cell of row 0, which is the first category, and returns the intent
        // Robolectric recorded instead of starting the screen.
        categories.getAdapter().getView(0, null, categories).findViewById(R.id.leftCategoryModelLayout).performClick();
        return shadowOf(bundle).getNextStartedActivity();
    }

    MCLibAppChinaSubjectAppListActivity openSubject() throws InterruptedException {
        Intent intent = tapFirstCategory(openBundle());
        MCLibAppChinaSubjectAppListActivity subject = Robolectric
                .buildActivity(MCLibAppChinaSubjectAppListActivity.class, intent).setup().get();
        final ListView list = subject.findViewById(R.id.mcLibAppListView);
        // 26 rows means a first page of 25 apps plus the footer row.
        waitFor(() -> list.getCount() == 26);
        return subject;
    }

    /** Job 1: categories two to a row with their names and label pictures; a tap opens the subject list. */
    @Test
    public void categoryTabShowsCategoriesInPairsAndOpensSubject() throws Exception {
        MCLibAppChinaBundleActivity bundle = openBundle();
        ListView categories = bundle.findViewById(R.id.mcLibAppChinaListView);
        // The first node of the recommend tree holds the categories this tab shows; 11 categories
        // in pairs make 6 rows, with category i in row i / 2, on the left when i is even, so
        // category 10 sits alone on the left of row 5.
        List<MarketStub.Category> expected = stub.market.trees.get("recommend").get(0).children;
        assertEquals(11, expected.size());
        assertEquals(6, categories.getAdapter().getCount());
        for (int i = 0; i < expected.size(); i++) {
            View row = categories.getAdapter().getView(i / 2, null, categories);
            boolean left = i % 2 == 0;
            assertEquals(expected.get(i).name, text(row, left ? R.id.leftCategoryModelName : R.id.rightCategoryModelName));
            ImageView pic = row.findViewById(left ? R.id.leftCategoryModelPic : R.id.rightCategoryModelPic);
            // Each picture is the drawable named after its category id, found at run time, and
            // Robolectric records which resource id created it.
            assertEquals(bundle.getResources().getIdentifier("mc_lib_app_china_" + expected.get(i).id, "drawable",
                    bundle.getPackageName()), shadowOf(pic.getDrawable()).getCreatedFromResId());
        }
        View lastRow = categories.getAdapter().getView(5, null, categories);
        assertEquals("", text(lastRow, R.id.rightCategoryModelName));
        assertEquals(View.INVISIBLE, lastRow.findViewById(R.id.rightCategoryModelPic).getVisibility());

        // The subject screen receives the category name as typeName and its id as id, which is 801
        // for the first category.
        Intent intent = tapFirstCategory(bundle);
        assertEquals(MCLibAppChinaSubjectAppListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(expected.get(0).name, intent.getStringExtra("typeName"));
        assertEquals(801, intent.getIntExtra("id", 0));
    }

    /** Job 2: the subject list shows its apps, pages by 25 up to the total, and back closes it. */
    @Test
    public void subjectListPagesToTotalAndBackCloses() throws Exception {
        List<MarketStub.App> apps = stub.market.list("recommend", 801);
        // Between 26 and 50 apps make exactly two pages of 25, so a single footer load reaches the
        // total.
        assertTrue(apps.size() > 25 && apps.size() <= 50);
        MCLibAppChinaSubjectAppListActivity subject = openSubject();
        final ListView list = subject.findViewById(R.id.mcLibAppListView);
        // The subject title shows the name of the category that was tapped.
        assertEquals(stub.market.trees.get("recommend").get(0).children.get(0).name,
                text(subject.getWindow().getDecorView(), R.id.mcLibAppchinaSubjectTitle));
        assertEquals(names(apps.subList(0, 25)), names(list));

        scrollToFooter(list, subject.appListOnScrollListener);
        // A second stop at the footer before the page is back asks for nothing more.
        subject.appListOnScrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page brings the list to every app plus the footer; its request asks from
        // start 25 within category 801.
        waitFor(() -> list.getCount() == apps.size() + 1);
        settle();
        assertEquals(names(apps), names(list));
        assertEquals(25, lastRequest().getInt("start"));
        assertEquals(801, lastRequest().getInt("id"));

        // At the total, another stop at the footer sends no request and leaves the footer text
        // visible.
        int requests = stub.market.requests.size();
        scrollToFooter(list, subject.appListOnScrollListener);
        settle();
        assertEquals(requests, stub.market.requests.size());
        assertEquals(View.VISIBLE, subject.findViewById(R.id.footer_text).getVisibility());

        subject.findViewById(R.id.mcLibAppChinaBackBtn).performClick();
        assertTrue(subject.isFinishing());
    }

    /** Featured (job 3) and rank (job 4) tabs: first page, next page from the footer, then stop. */
    void tabPagesThroughList(int tab, String subType, long id) throws Exception {
        MCLibAppChinaBundleActivity bundle = openBundle();
        // The tab is clicked twice, yet the list still holds a single first page, so a repeated
        // click on the current tab adds no duplicate page.
        bundle.findViewById(tab).performClick();
        bundle.findViewById(tab).performClick();
        final ListView list = bundle.findViewById(R.id.mcLibAppListView);
        final List<MarketStub.App> apps = stub.market.list(subType, id);
        assertTrue(apps.size() > 25);
        waitFor(() -> list.getCount() == 26);
        settle();
        assertEquals(names(apps.subList(0, 25)), names(list));

        // Ceiling division: 60 apps give (60 + 24) / 25 = 3 pages, so two footer loads follow the
        // first page, and the last one shows min(60, 75) = 60 apps.
        int pages = (apps.size() + 24) / 25;
        for (int page = 1; page < pages; page++) {
            final int shown = Math.min(apps.size(), (page + 1) * 25);
            scrollToFooter(list, bundle.statusListOnScrollListener);
            // A second stop before the page returns must not start a second load, or the count
            // would overshoot shown + 1.
            bundle.statusListOnScrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(() -> list.getCount() == shown + 1);
            settle();
            assertEquals(shown + 1, list.getCount());
            assertEquals(subType, lastRequest().getString("subType"));
            assertEquals(id, lastRequest().getLong("id"));
            // Page p asks from start p * 25, with the tab's own subType and id.
            assertEquals(page * 25, lastRequest().getInt("start"));
        }
        assertEquals(names(apps), names(list));
        int requests = stub.market.requests.size();
        scrollToFooter(list, bundle.statusListOnScrollListener);
        settle();
        assertEquals(requests, stub.market.requests.size());
        // footer_text is looked up inside this list, because each list carries its own footer row.
        assertEquals(View.VISIBLE, list.findViewById(R.id.footer_text).getVisibility());
    }

    @Test
    public void featuredTabListsAndPagesFeaturedApps() throws Exception {
        // The featured tab sends subType featured with id 0; the rank test below sends rank with
        // MarketStub.RANK_ID.
        tabPagesThroughList(R.id.mcLibAppChinaRecommend, "featured", 0);
    }

    @Test
    public void rankTabListsAndPagesRankList() throws Exception {
        tabPagesThroughList(R.id.mcLibAppChinaRank, "rank", MarketStub.RANK_ID);
    }

    void search(MCLibAppChinaBundleActivity bundle, String keyWord) {
        ((EditText) bundle.findViewById(R.id.mcLibAppChinaSeaerchEditText)).setText(keyWord);
        bundle.findViewById(R.id.mcLibAppChinaSearchBtn).performClick();
    }

    /** Job 5: a keyword lists its matches, the footer loads from nextIndexStart, a new search replaces them. */
    @Test
    public void searchTabPagesFromNextIndexStartAndNewSearchReplaces() throws Exception {
        MCLibAppChinaBundleActivity bundle = openBundle();
        // The search tab must be opened first, and its results go to a ListView separate from the
        // one the featured and rank tabs share.
        bundle.findViewById(R.id.mcLibAppChinaSearch).performClick();
        final ListView list = bundle.findViewById(R.id.mcLibAppSearchListView);
        final List<MarketStub.App> pro = stub.market.search("pro");
        assertTrue(pro.size() > 25);
        search(bundle, "pro");
        waitFor(() -> list.getCount() == 26);
        assertEquals(names(pro.subList(0, 25)), names(list));

        scrollToFooter(list, bundle.searchListOnScrollListener);
        bundle.searchListOnScrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getCount() == pro.size() + 1);
        settle();
        // Search pages are requested by indexStart instead of start, so after 25 matches the next
        // page asks from 25.
        assertEquals(25, lastRequest().getInt("indexStart"));
        assertEquals(names(pro), names(list));

        List<MarketStub.App> lite = stub.market.search("lite");
        search(bundle, "lite");
        // The query check ties the 26 rows to the lite request, rather than to any state the list
        // passes through while the new search replaces the old rows.
        waitFor(() -> list.getCount() == 26 && "lite".equals(lastRequest().optString("query")));
        assertEquals(names(lite.subList(0, 25)), names(list));
        // A new search starts again at indexStart 0 and replaces the rows instead of appending to
        // them.
        assertEquals(0, lastRequest().getInt("indexStart"));
    }

    /** Job 6: an app row opens its details with the stand-in's data, icon and snapshot counter. */
    @Test
    public void appRowOpensDetailsWithSnapshots() throws Exception {
        MCLibAppChinaSubjectAppListActivity subject = openSubject();
        ListView list = subject.findViewById(R.id.mcLibAppListView);
        // Clicking row 0 starts the details screen with that app's id as app_id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(subject).getNextStartedActivity();
        MarketStub.App app = stub.market.list("recommend", 801).get(0);
        assertEquals(app.id, intent.getIntExtra("app_id", -1));

        final MCLibAppChinAppDetailsActivity details = Robolectric
                .buildActivity(MCLibAppChinAppDetailsActivity.class, intent).setup().get();
        final View root = details.getWindow().getDecorView();
        final int snapshots = app.snapshotUrls.size();
        // The snapshot counter reads 1/n only after the details have loaded, so it marks the
        // moment the fields below are filled.
        waitFor(() -> text(root, R.id.size).equals("1/" + snapshots));
        assertEquals(app.name, text(root, R.id.appName));
        // The size text is the value of MCLibApkInfoUtil.getAppSize followed by MB.
        assertEquals("Size: " + MCLibApkInfoUtil.getAppSize(app.size) + " MB", text(root, R.id.appSize));
        assertEquals("Version: " + app.versionName, text(root, R.id.appVision));
        assertEquals((float) app.rating, ((RatingBar) root.findViewById(R.id.ratingBar)).getRating(), 0.01);
        // The stub derives the update date from the app id: month id % 12 + 1 and day id % 28 + 1,
        // so id 30 gives month 7 and day 3.
        assertEquals(String.format("Updated: 2012-%02d-%02d", app.id % 12 + 1, app.id % 28 + 1), text(root, R.id.appUpdateDate));
        assertEquals("Downloads: " + app.downloads, text(root, R.id.appDownloadCount));
        // The rating count shown is downloads / 10, using integer division.
        assertEquals("Ratings: " + app.downloads / 10, text(root, R.id.appRatingCount));
        assertEquals(MarketStub.description(app), text(root, R.id.appInfoDetail));
        assertEquals(snapshots, ((Gallery) root.findViewById(R.id.gallery)).getAdapter().getCount());
        final ImageView icon = root.findViewById(R.id.appIcon);
        // The icon is set as the view's background, not as its image, so the wait is on the
        // background and the image drawable stays null.
        waitFor(() -> icon.getBackground() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNull(icon.getDrawable());
        // ImageStub paints each icon in a color derived from its path; OR-ing in 0xFF000000 adds
        // full alpha so the value matches the decoded pixel.
        assertEquals(0xFF000000 | ImageStub.color("icon/icon" + app.id + ".png"),
                ((BitmapDrawable) icon.getBackground()).getBitmap().getPixel(0, 0));

        root.findViewById(R.id.mcLibAppChinaBackBtn).performClick();
        assertTrue(details.isFinishing());
    }

    /** Job 7: with the market unreachable a list shows the connection-failure message and no rows. */
    @Test
    public void unreachableMarketShowsConnectionFailure() throws Exception {
        // Opening and closing a server socket leaves a local port that nothing listens on;
        // pointing http.proxyPort at it makes the market requests fail to connect, so none reach
        // the stub.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        final MCLibAppChinaBundleActivity bundle = Robolectric.buildActivity(MCLibAppChinaBundleActivity.class).setup().get();
        final String message = bundle.getString(R.string.mc_lib_appchina_rq_connection_fail);
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // When the load fails, the category list never gets an adapter.
        assertNull(((ListView) bundle.findViewById(R.id.mcLibAppChinaListView)).getAdapter());

        ShadowToast.reset();
        bundle.findViewById(R.id.mcLibAppChinaRecommend).performClick();
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // Only the footer row remains, so the count is 1.
        assertEquals(1, ((ListView) bundle.findViewById(R.id.mcLibAppListView)).getCount());
        assertTrue(stub.market.requests.isEmpty());
    }

    /** Rule: replies map to codes, codes to messages; the stand-in's own fault reaches the model. */
    @Test
    public void errorCodesMapToMessages() {
        // formJsonRS maps the connection_fail marker to -2, keeps a listed code, turns an unlisted
        // code such as 7 into 500, trims spaces, and gives 9 for text that is not JSON.
        assertEquals("-2", AppChinaBaseJsonHelper.formJsonRS("connection_fail"));
        assertEquals("2000", AppChinaBaseJsonHelper.formJsonRS("{\"code\":\"2000\"}"));
        assertEquals("500", AppChinaBaseJsonHelper.formJsonRS("{\"code\":\"7\"}"));
        assertEquals("1", AppChinaBaseJsonHelper.formJsonRS("{\"code\":\" 1 \"}"));
        assertEquals("9", AppChinaBaseJsonHelper.formJsonRS("not json"));
        Activity ctx = Robolectric.buildActivity(Activity.class).get();
        // Codes and message ids are parallel arrays; -1 also falls to the undefined-error message,
        // while 01 is not read as 1 and gives null.
        String[] codes = {"1", "2000", "-2", "0", "2", "1000", "9", "3000", "500", "-1"};
        int[] messages = {R.string.mc_lib_appchina_rq_success, R.string.mc_lib_appchina_rq_api_process_error,
                R.string.mc_lib_appchina_rq_connection_fail, R.string.mc_lib_appchina_rq_fail,
                R.string.mc_lib_appchina_rq_illegal_param, R.string.mc_lib_appchina_rq_information_incomplete,
                R.string.mc_lib_appchina_rq_internal_json_error, R.string.mc_lib_appchina_rq_not_supported_api_version,
                R.string.mc_lib_appchina_rq_undefined_error, R.string.mc_lib_appchina_rq_undefined_error};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(ctx.getString(messages[i]), MCLibRequestAppChinaErrorUtil.convertErrorCode(ctx, codes[i]));
        }
        assertNull(MCLibRequestAppChinaErrorUtil.convertErrorCode(ctx, "01"));
        // Requests the stub rejects, here an unknown list type, an unknown app id and a negative
        // search index, come back as models with error code 2 instead of exceptions.
        assertEquals("2", new AppInfoServiceImpl(ctx).getAppCategoryItem("appList", "nosuch", 1, 0, 25).getErrorCode());
        assertEquals("2", new AppInfoServiceImpl(ctx).getAppInfo("appDetail", 99999).getErrorCode());
        assertEquals("2", new SearchAppServiceImpl(ctx).searchApp("search", "pro", -1, 25).getErrorCode());
    }

    /** Rule: search paging stops once a page comes back empty. */
    @Test
    public void searchPagingStopsAtEmptyPage() throws Exception {
        MCLibAppChinaBundleActivity bundle = openBundle();
        bundle.findViewById(R.id.mcLibAppChinaSearch).performClick();
        final ListView list = bundle.findViewById(R.id.mcLibAppSearchListView);
        // chess has fewer than 25 matches, so the first page is already short.
        final int matches = stub.market.search("chess").size();
        assertTrue(matches > 0 && matches < 25);
        search(bundle, "chess");
        waitFor(() -> list.getCount() == matches + 1);
        final int requests = stub.market.requests.size();
        scrollToFooter(list, bundle.searchListOnScrollListener);
        settle();
        // A footer stop after a short page still sends one request, from indexStart equal to the
        // match count; the empty page it gets back stops any further paging.
        assertEquals(requests + 1, stub.market.requests.size());
        assertEquals(matches, lastRequest().getInt("indexStart"));
        scrollToFooter(list, bundle.searchListOnScrollListener);
        settle();
        assertEquals(requests + 1, stub.market.requests.size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.footer_text).getVisibility());
        assertEquals(matches + 1, list.getCount());
        // Each list shows a footer row of its own.
        ListView appList = bundle.findViewById(R.id.mcLibAppListView);
        // The footer text sits one level inside its footer row, so its grandparent is the ListView
        // that holds it.
        assertSame(list, list.findViewById(R.id.footer_text).getParent().getParent());
        assertSame(appList, appList.findViewById(R.id.footer_text).getParent().getParent());
    }

    /** Rule: a page that comes back after a switch to the other tab is not shown under it. */
    @Test
    public void latePageStaysWithItsTab() throws Exception {
        MCLibAppChinaBundleActivity bundle = openBundle();
        // The featured and rank tabs share this ListView, so rank's first page is captured here to
        // compare against later.
        ListView list = bundle.findViewById(R.id.mcLibAppListView);
        bundle.findViewById(R.id.mcLibAppChinaRank).performClick();
        settle();
        String rank = names(list);
        bundle.findViewById(R.id.mcLibAppChinaRecommend).performClick();
        settle();
        // This footer stop starts the next featured page, and the switch to rank right after it
        // means that page arrives while rank is showing and must not be added to rank's rows.
        scrollToFooter(list, bundle.statusListOnScrollListener);
        bundle.findViewById(R.id.mcLibAppChinaRank).performClick();
        settle();
        assertEquals(rank, names(list));
        bundle.findViewById(R.id.mcLibAppChinaRecommend).performClick();
        // Back on the featured tab, with no wait, the list already shows every featured app the
        // stub holds, so the late page went to its own tab's data.
        assertEquals(names(stub.market.list("featured", 0)), names(list));
    }

    /** Rule: a reused row keeps its own icon when the icon of its earlier item loads late. */
    @Test
    public void reusedRowKeepsItsOwnIcon() throws Exception {
        ListView list = openSubject().findViewById(R.id.mcLibAppListView);
        // The expected color of item 1's icon, with full alpha.
        int second = 0xFF000000 | ImageStub.color("icon/icon" + stub.market.list("recommend", 801).get(1).id + ".png");
        ImageView icon = list.getAdapter().getView(1, null, list).findViewById(R.id.appIcon);
        waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) == second);
        // Row 20's view is then rebound to item 1, as ListView recycling would do, so a load
        // started for item 20 can finish after the rebind.
        View row = list.getAdapter().getView(20, null, list);
        list.getAdapter().getView(1, row, list);
        // Reads MCLibImageUtil's pool as a ThreadPoolExecutor and waits until every task submitted
        // so far has completed, then idles the looper so their results are posted.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) MCLibImageUtil.threadPool;
        long loads = pool.getTaskCount();
        waitFor(() -> pool.getCompletedTaskCount() >= loads);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView reused = row.findViewById(R.id.appIcon);
        // The rebound row must show item 1's icon, not item 20's, whatever order the loads
        // finished in.
        assertEquals(second, ((BitmapDrawable) reused.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
