/*
 * Drives the download manager through its screens in Robolectric, with a StubServer started fresh
 * for each test to serve the catalog and the APK bytes. A test either taps the featured list or
 * the details screen, or writes profiles directly with store. It then builds
 * MCLibDownloadManagerActivity from the intent the tap queued and MCLibDownloadMonitorService from
 * the queued service intent, because Robolectric only records those starts. Progress is checked by
 * polling with waitFor and by rereading stored profiles and the APK file on disk. The status and
 * stop-request values written by store map to row labels as the rowsByStatus expectations show.
 */
package com.brasanix.lib.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.brasanix.android.model.MCLibDownloadProfileModel;
import com.brasanix.android.os.service.MCLibDownloadMonitorService;
import com.brasanix.android.service.impl.MCLibAppDownloaderServiceImpl;
import com.brasanix.android.service.impl.MCLibDownloadManagerServiceImpl;
import com.brasanix.appchina.android.model.CategoryItemAppInfoModel;
import com.brasanix.lib.android.R;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.MarketStub;
import stubserver.StubServer;

/** Downloads through the app's screens against the stand-in (app 5: 59595 bytes, app 10: 59190). */
@RunWith(RobolectricTestRunner.class)
public class MCLibDownloadManagerActivityTest {
    /**
     * Started before and stopped after every test, so held replies and recorded APK requests never
     * carry into the next test.
     */
    private StubServer stub;
    private Application app;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Polls done until it holds, for at most ten seconds of wall-clock time, and fails with "timed
     * out" once past that deadline. Each pass idles the main looper so work that download threads
     * post to it runs and the views catch up. A condition that never comes true costs the full ten
     * seconds.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the screen the last tap started. */
    private <T extends Activity> T opened(Class<T> screen) {
        // Consumes the next intent from the application's started-activity queue and checks that
        // it names the expected class. It then builds that activity from the same intent so the
        // extras the tap set arrive.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private ListView managerList(MCLibDownloadManagerActivity manager) {
        // The adapter may not be set when setup returns, so rows are read only after waiting for
        // it.
        ListView list = manager.findViewById(R.id.mcLibBundledListView);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Starts the monitor service the app asked for. */
    private MCLibDownloadMonitorService startMonitor() {
        Intent intent;
        do {
            // Other queued service intents are consumed and skipped until the monitor's own intent
            // turns up.
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(MCLibDownloadMonitorService.class.getName()));
        // create followed by startCommand with flags 0 and startId 1 runs the service the way a
        // first start would.
        return Robolectric.buildService(MCLibDownloadMonitorService.class, intent).create().startCommand(0, 1).get();
    }

    private void runMonitor() {
        MCLibDownloadMonitorService service = startMonitor();
        // Returns once the service has called stopSelf, which these tests treat as the end of its
        // run.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row from its current data. That is
        // why tests call row again inside waitFor instead of keeping an old view.
        return list.getAdapter().getView(position, null, list);
    }

    private static View appRow(ListView list, int appId) {
        // Matches by model id rather than position and skips adapter items that are not app
        // models. For example, appRow(list, 5) returns whichever row holds app 5.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof CategoryItemAppInfoModel
                    && ((CategoryItemAppInfoModel) list.getAdapter().getItem(i)).getId() == appId) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row for app " + appId);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private MCLibDownloadProfileModel profile(int appId) {
        // A new service object per call reads the stored profile again, so polling sees what the
        // monitor has written since the last read.
        return new MCLibDownloadManagerServiceImpl(app).getDownloadProfileModel(appId);
    }

    private File apk(int appId) {
        // The path comes from the app's own file-location helper for the catalog name, so the test
        // checks the same file the downloader writes and the installer intent points at.
        return new File(MCLibAppDownloaderServiceImpl.getAppFileLocation(app, stub.market.app(appId).name));
    }

    private ListView featuredList() {
        // Opens the apps screen and taps its recommend tab. The list counts as loaded only once it
        // holds more than one entry.
        MCLibAppChinaBundleActivity bundle = Robolectric.buildActivity(MCLibAppChinaBundleActivity.class).setup().get();
        bundle.findViewById(R.id.mcLibAppChinaRecommend).performClick();
        ListView list = bundle.findViewById(R.id.mcLibAppListView);
        waitFor(() -> list.getAdapter().getCount() > 1);
        return list;
    }

    private MCLibAppChinAppDetailsActivity details(int appId) {
        Intent intent = new Intent(app, MCLibAppChinAppDetailsActivity.class).putExtra("app_id", appId);
        MCLibAppChinAppDetailsActivity details = Robolectric.buildActivity(MCLibAppChinAppDetailsActivity.class, intent).setup().get();
        // Returns only after the download button is visible, so callers read its label and tap it
        // in its shown state.
        waitFor(() -> details.findViewById(R.id.mcLibAppChinaDownload).getVisibility() == View.VISIBLE);
        return details;
    }

    /** Stores a profile as the app's buttons would, with its apk file holding the first bytes. */
    private void store(int appId, int status, int stopReq, long downloadSize, byte[] file) throws Exception {
        MarketStub.App a = stub.market.app(appId);
        MCLibDownloadProfileModel model = new MCLibDownloadProfileModel();
        model.setAppId(appId);
        model.setAppName(a.name);
        model.setUrl(a.apkUrl);
        model.setVersion(a.versionName);
        model.setStatus(status);
        model.setStopReq(stopReq);
        model.setDownloadSize(downloadSize);
        // A waiting profile (status 0) gets no file size, which is why a new row reads 0.0/0.0MB;
        // every other status takes the catalog size.
        model.setFileSize(status == 0 ? 0 : a.size);
        // Saved through the same service the app uses, so the manager screen and the monitor read
        // it like any other profile.
        new MCLibDownloadManagerServiceImpl(app).addOrUpdateDownloadProfile(model, false);
        if (file != null) {
            // The directories are created first so Files.write does not fail when no download has
            // made the folder yet.
            apk(appId).getParentFile().mkdirs();
            Files.write(apk(appId).toPath(), file);
        }
    }

    private void assertInstaller(int appId) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The installer hand-off is a VIEW intent with the APK MIME type whose data path is the
        // downloaded file.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(apk(appId).getPath(), intent.getData().getPath());
    }

    /** Job 1: the row's download button queues the app and the monitor fetches it; a reply cut short fails and Resume completes it. */
    @Test
    public void appRowDownloadsApk() throws Exception {
        View row = appRow(featuredList(), 5);
        assertEquals("Download", text(row, R.id.btnText));
        // The tap queues the download and starts the manager screen, which lists the new profile
        // as Waiting before any monitor has run.
        row.findViewById(R.id.downloadButton).performClick();
        ListView rows = managerList(opened(MCLibDownloadManagerActivity.class));
        assertEquals("Waiting 0.0/0.0MB", text(row(rows, 0), R.id.mcLibDownloadState));
        // Holding app 5's reply keeps the transfer open partway, so the test can see a partial
        // size before choosing how the reply ends.
        stub.market.hold(5);
        MCLibDownloadMonitorService service = startMonitor();
        waitFor(() -> profile(5).getDownloadSize() > 0);
        // release(true) cuts the held reply short. The monitor stops itself and the row turns to
        // Failed with a Resume button.
        stub.market.release(true);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        waitFor(() -> text(row(rows, 0), R.id.mcLibDownloadState).startsWith("Failed"));
        assertEquals("Resume", text(row(rows, 0), R.id.mcLibDownloadBtn));
        // Resume on the failed row queues it again, and the second monitor run fetches the whole
        // APK, compared byte for byte with the catalog copy.
        row(rows, 0).findViewById(R.id.mcLibDownloadBtn).performClick();
        runMonitor();
        assertArrayEquals(MarketStub.apkBytes(5), Files.readAllBytes(apk(5).toPath()));
        waitFor(() -> text(row(rows, 0), R.id.mcLibDownloadState).equals("Downloaded 0.05/0.05MB"));
        assertEquals("Install", text(row(rows, 0), R.id.mcLibDownloadBtn));
        // Still one row, because resuming reuses the existing profile instead of adding another.
        assertEquals(1, rows.getAdapter().getCount());
    }

    /** Job 2: a downloaded apk is installed from the row and the details; an installed one opens. */
    @Test
    public void installThenOpen() throws Exception {
        // Status 2 with every byte on disk marks a finished download, so both the row and the
        // details screen offer Install.
        store(5, 2, 0, 59595, MarketStub.apkBytes(5));
        View row = appRow(featuredList(), 5);
        assertEquals("Install", text(row, R.id.btnText));
        row.findViewById(R.id.downloadButton).performClick();
        assertInstaller(5);
        MCLibAppChinAppDetailsActivity details = details(5);
        assertEquals("Install", text(details.getWindow().getDecorView(), R.id.mcLibAppChinaDownload));
        details.findViewById(R.id.mcLibAppChinaDownload).performClick();
        assertInstaller(5);

        // Registers the app's package as installed, without any launcher activity yet.
        String pkg = stub.market.app(5).packageName;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Installed with no launchable activity: neither tap starts anything.
        appRow(featuredList(), 5).findViewById(R.id.downloadButton).performClick();
        details(5).findViewById(R.id.mcLibAppChinaDownload).performClick();
        // Both taps above ran with nothing queued, so one null check covers the row and the
        // details button.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Adding a MAIN/LAUNCHER activity makes the package launchable. Both screens then read
        // Open and start exactly that component.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        // The list is built again so the row reads the package state afresh.
        row = appRow(featuredList(), 5);
        assertEquals("Open", text(row, R.id.btnText));
        row.findViewById(R.id.downloadButton).performClick();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        details = details(5);
        assertEquals("Open", text(details.getWindow().getDecorView(), R.id.mcLibAppChinaDownload));
        details.findViewById(R.id.mcLibAppChinaDownload).performClick();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /**
     * Job 3: pause stops a running download while the next queued app completes; a second tap on
     * download goes on with Range.
     */
    @Test
    public void pauseThenDownloadAgainResumes() throws Exception {
        // App 5's reply is held before the details screen queues its download, and app 10 is
        // stored as waiting behind it.
        stub.market.hold(5);
        details(5).findViewById(R.id.mcLibAppChinaDownload).performClick();
        store(10, 0, 0, 0, null);
        ListView rows = managerList(opened(MCLibDownloadManagerActivity.class));
        MCLibDownloadMonitorService service = startMonitor();
        waitFor(() -> profile(5).getDownloadSize() > 0);
        // Row 0's button pauses app 5 and stops the monitor. Robolectric only records the stop, so
        // onDestroy is called by hand to run the service's teardown.
        row(rows, 0).findViewById(R.id.mcLibDownloadBtn).performClick();
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.onDestroy();
        // The new monitor takes the next queued app, 10, and completes it while app 5's reply is
        // still held.
        MCLibDownloadMonitorService next = startMonitor();
        waitFor(() -> shadowOf(next).isStoppedBySelf());
        assertArrayEquals(MarketStub.apkBytes(10), Files.readAllBytes(apk(10).toPath()));
        waitFor(() -> text(row(rows, 1), R.id.mcLibDownloadState).startsWith("Downloaded"));
        // Once the held reply goes on, app 5's saved size grows past MarketStub.HELD_PART but
        // stays below the full size. The file holds at least that many bytes, and stopReq stays 1.
        stub.market.release(false);
        waitFor(() -> profile(5).getDownloadSize() > MarketStub.HELD_PART);
        long done = profile(5).getDownloadSize();
        assertTrue(done < 59595 && apk(5).length() >= done);
        assertEquals(1, profile(5).getStopReq());
        waitFor(() -> text(row(rows, 0), R.id.mcLibDownloadState).startsWith("Paused"));
        assertEquals("Resume", text(row(rows, 0), R.id.mcLibDownloadBtn));

        // Downloading again from the details resumes the paused profile. The last APK request must
        // carry Range bytes=done-; for example, 40000 saved bytes give bytes=40000-. The file then
        // equals the catalog APK and the status is 2.
        details(5).findViewById(R.id.mcLibAppChinaDownload).performClick();
        managerList(opened(MCLibDownloadManagerActivity.class));
        runMonitor();
        String[] last = stub.market.apkRequests.get(stub.market.apkRequests.size() - 1);
        assertEquals("bytes=" + done + "-", last[1]);
        assertArrayEquals(MarketStub.apkBytes(5), Files.readAllBytes(apk(5).toPath()));
        assertEquals(2, profile(5).getStatus());
    }

    /** Job 4: the bottom bar switches between the apps and downloads screens. */
    @Test
    public void bottomBarSwitchesScreens() {
        // Each nav tap only queues the other screen's intent. opened checks the class and builds
        // that screen so its own bar can be tapped in turn.
        Robolectric.buildActivity(MCLibAppChinaBundleActivity.class).setup().get()
                .findViewById(R.id.mcLibNavDownloads).performClick();
        opened(MCLibDownloadManagerActivity.class).findViewById(R.id.mcLibNavApps).performClick();
        opened(MCLibAppChinaBundleActivity.class);
    }

    /** The lists a status puts a profile in, and what its row says and offers. */
    @Test
    public void rowsByStatus() throws Exception {
        // One profile per state: app 5 finished (2), app 1 waiting (0), app 2 running (1 with
        // stopReq 0), app 3 failed (3), and app 4 paused (1 with stopReq 1).
        store(5, 2, 0, 59595, MarketStub.apkBytes(5));
        store(1, 0, 0, 0, null);
        store(2, 1, 0, 100, null);
        store(3, 3, 0, 100, null);
        store(4, 1, 1, 100, null);
        ListView rows = managerList(Robolectric.buildActivity(MCLibDownloadManagerActivity.class).setup().get());
        // The expected order is downloading, failed, paused, waiting, then downloaded, which is
        // not the order the profiles were stored in.
        String[] want = {"Camera Pro Downloading Pause", "Weather Pro Failed Resume", "Music Pro Paused Resume",
                "Chess Pro Waiting Pause", "Maps Pro Downloaded Install"};
        String[] seen = new String[rows.getAdapter().getCount()];
        for (int i = 0; i < seen.length; i++) {
            View r = row(rows, i);
            // split keeps only the first word of the state text and drops the size figures.
            seen[i] = text(r, R.id.mcLibDownloadAppName) + " " + text(r, R.id.mcLibDownloadState).split(" ")[0]
                    + " " + text(r, R.id.mcLibDownloadBtn);
        }
        assertEquals(Arrays.asList(want), Arrays.asList(seen));
    }

    /**
     * Resume on the row: a paused download goes on from its bytes with Range, a failed one starts
     * again from 0; a Range past the end fails; a paused profile is left alone.
     */
    @Test
    public void resumeVersusRestart() throws Exception {
        byte[] apk10 = MarketStub.apkBytes(10);
        // App 5 failed after 30000 counted bytes and has a 70000-byte zero-filled file. App 10 is
        // paused at 30000 with the real first 30000 bytes. App 1 runs with a count of 99999, past
        // its end, and app 2 waits with stopReq 1.
        store(5, 3, 0, 30000, new byte[70000]);
        store(10, 1, 1, 30000, Arrays.copyOf(apk10, 30000));
        store(1, 1, 0, 99999, null);
        store(2, 0, 1, 0, null);
        ListView rows = managerList(Robolectric.buildActivity(MCLibDownloadManagerActivity.class).setup().get());
        // Only the failed row and the paused row get Resume tapped; apps 1 and 2 are left to the
        // monitor.
        for (String name : new String[] {"Maps Pro", "Compass Pro"}) {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if (text(row(rows, i), R.id.mcLibDownloadAppName).equals(name)) {
                    row(rows, i).findViewById(R.id.mcLibDownloadBtn).performClick();
                    break;
                }
            }
        }
        runMonitor();
        // App 5 restarted from zero, so its oversized file was replaced rather than appended to
        // and now matches the catalog APK exactly.
        assertArrayEquals(MarketStub.apkBytes(5), Files.readAllBytes(apk(5).toPath()));
        assertArrayEquals(apk10, Files.readAllBytes(apk(10).toPath()));
        // Sorted so the check ignores request order. The failed app asks with no Range (null), the
        // paused one continues at 30000, app 1 asks from 99999, and app 2 never asks.
        assertEquals(Arrays.asList("app1.apk bytes=99999-", "app10.apk bytes=30000-", "app5.apk null"),
                stub.market.apkRequests.stream().map(r -> r[0] + " " + r[1]).sorted().toList());
        // The past-the-end request leaves app 1 failed (3), the waiting profile with stopReq 1
        // untouched (0), and app 10 finished (2).
        assertEquals(3, profile(1).getStatus());
        assertEquals(0, profile(2).getStatus());
        assertEquals(2, profile(10).getStatus());
    }
}
