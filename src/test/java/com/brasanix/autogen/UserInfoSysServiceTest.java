/*
 * Checks the app's start sequence against a StubServer. Starting the app queues
 * UserInfoSysService, and one worker thread of that service either registers a new user (first
 * start) or logs in the stored one (later starts). It saves the user to the login preferences and
 * sends a launch report only when that step succeeds. Each test runs the queued service by hand
 * through runStartedService, and calling Application.onCreate again queues the next start.
 */
package com.brasanix.autogen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import com.brasanix.android.model.MCLibUserInfo;
import com.brasanix.android.service.impl.MCLibUserInfoServiceImpl;
import com.brasanix.autogen.base.sys.service.UserInfoSysService;
import com.brasanix.lib.android.ui.activity.MCLibAppChinaBundleActivity;
import java.util.Map;
import java.util.Set;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** The app's start against the stand-in: register or log in, then the launch report. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoSysServiceTest {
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

    /** Runs the service the app's start asked for and waits for its worker thread. */
    private void runStartedService() throws InterruptedException {
        // Takes the service intent the application queued at startup; every onCreate queues
        // another one, so each run consumes one start.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(UserInfoSysService.class.getName(), intent.getComponent().getClassName());
        // Threads that were alive before the start are remembered, so only those the service
        // spawns are joined; the name prefix limits the count to default-named Thread objects, and
        // exactly one is expected.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildService(UserInfoSysService.class, intent).create().startCommand(0, 1);
        int workers = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                // Waiting at most ten seconds and then asserting the thread has ended makes a hung
                // request fail the test instead of blocking it.
                t.join(10000);
                assertFalse(t.isAlive());
                workers++;
            }
        }
        assertEquals(1, workers);
    }

    private MCLibUserInfo storedUser() {
        // A fresh service instance reads what the worker stored, and returns null when no user was
        // saved.
        return new MCLibUserInfoServiceImpl(app).getLoginUser();
    }

    @Test
    public void firstStartRegistersStoresUserAndReportsLaunch() throws Exception {
        runStartedService();
        assertEquals(1, stub.user.users.size());
        assertEquals(stub.user.users.get(0).uid, storedUser().getUid());
        assertEquals(stub.user.users.get(0).password, storedUser().getPassword());
        assertEquals(app.getString(R.string.mc_lib_bp_app_key), stub.user.users.get(0).appKey);
        assertEquals(1, stub.user.launches.size());
        Map<String, String> launch = stub.user.launches.get(0);
        assertEquals("App launched.\n", launch.get("content"));
        assertEquals(String.valueOf(storedUser().getUid()), launch.get("userId"));
        assertEquals("com.brasanix.autogen", launch.get("packageName"));
    }

    @Test
    public void registrationRefusedStoresNothingAndSendsNoReport() throws Exception {
        // With no app key accepted, the server refuses registration, which is the failing path
        // under test.
        stub.user.appKeys.clear();
        runStartedService();
        assertTrue(stub.user.users.isEmpty());
        assertNull(storedUser());
        assertTrue(stub.user.launches.isEmpty());
    }

    @Test
    public void nextStartLogsStoredUserInAndReportsLaunch() throws Exception {
        runStartedService();
        // Running onCreate again queues the start service once more; this time it finds the stored
        // user, so it logs in instead of registering a second account.
        app.onCreate();
        runStartedService();
        assertEquals(1, stub.user.users.size());
        assertEquals(1, stub.user.logins.size());
        assertEquals(stub.user.users.get(0).nickName, stub.user.logins.get(0).get("nickName"));
        assertEquals(2, stub.user.launches.size());
        assertEquals(app.getString(R.string.mc_lib_bp_app_key), stub.user.launches.get(1).get("appKey"));
    }

    @Test
    public void refusedLoginSendsNoReport() throws Exception {
        runStartedService();
        // Overwriting the stored password makes the server refuse the login, so the only launch
        // report left is the one from the first start.
        app.getSharedPreferences(MCLibUserInfoServiceImpl.PREFS_NAME, 0).edit()
                .putString("password", "wrong").commit();
        app.onCreate();
        runStartedService();
        assertEquals(1, stub.user.logins.size());
        assertEquals(1, stub.user.launches.size());
    }

    private String marketHeader() {
        // The market screen is built fresh on each call, so its header shows whichever user is
        // stored at that moment.
        return ((TextView) Robolectric.buildActivity(MCLibAppChinaBundleActivity.class).setup().get()
                .findViewById(R.id.mcLibLoginUserName)).getText().toString();
    }

    @Test
    public void marketHeaderShowsStoredUserOrHint() throws Exception {
        // Before any start has run, no user is stored and the header shows the hint string.
        assertEquals(app.getString(R.string.mc_lib_login_user_none), marketHeader());
        runStartedService();
        assertEquals(stub.user.users.get(0).nickName, marketHeader());
    }
}
