/*
 * Exercises MCShareAppActivity, the share screen, against a StubServer that records uploads,
 * shares and request paths. Each test opens the screen with the app key plus its own extras
 * through start or open, which wait until the site grid holds the expected number of cells and the
 * loading box is hidden. cells reads the grid as name:state pairs. As the taps and publish results
 * show, state 1 is chosen, 2 is bound but unchosen, and 3 is not bound. waitFor and the bind-list
 * helpers come from MCShareScreensTest, and bindFromGrid pauses this screen so a later resume()
 * can show bindings changed on the bind screen.
 */
package com.brasanix.share.android;

import static com.brasanix.share.android.MCShareScreensTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.android.model.MCShareSyncSiteModel;
import com.brasanix.share.android.activity.MCShareAppActivity;
import com.brasanix.share.android.activity.MCShareBindSitesActivity;
import com.brasanix.share.android.view.MCShareStatusView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.ImageStub;
import stubserver.StubServer;

/** The share screen (MCShareAppActivity) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MCShareAppActivityTest {
    StubServer stub;
    /**
     * PNG written into the app's files directory before each test; its bytes are what a publish
     * must upload.
     */
    File image;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start(0);
        image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.png");
        Files.write(image.toPath(), ImageStub.png("photo/pic.png"));
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    ActivityController<MCShareAppActivity> start(Intent extras, int cells) {
        // Every screen gets the shared app key, and putExtras merges the test's own extras, such
        // as uid and content, on top.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MCShareAppActivity.class)
                .putExtra("appKey", MCShareScreensTest.KEY).putExtras(extras);
        ActivityController<MCShareAppActivity> screen = Robolectric.buildActivity(MCShareAppActivity.class, i).setup();
        MCShareAppActivity a = screen.get();
        GridView grid = a.findViewById(R.id.mcShareSitesGridView);
        // cells is the expected grid size, which is 3 in every test here.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == cells
                && a.findViewById(R.id.mcShareLoadingBox).getVisibility() != View.VISIBLE);
        return screen;
    }

    MCShareAppActivity open(Intent extras, int cells) {
        return start(extras, cells).get();
    }

    /** Taps the grid's last cell, a site not bound, and opens the bind screen it starts while this screen is paused. */
    static MCShareBindSitesActivity bindFromGrid(ActivityController<MCShareAppActivity> screen) {
        // Cell 2 is an unbound site, so the tap starts the bind screen. Pausing the share screen
        // first lets a later screen.resume() run its resume handling.
        tap(screen.get(), 2);
        screen.pause();
        // Built from the intent the share screen itself started, so the bind screen gets the uid
        // and key passed along.
        MCShareBindSitesActivity bind = Robolectric.buildActivity(MCShareBindSitesActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        ListView list = bind.findViewById(R.id.mcLibAppChinaSearch);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return bind;
    }

    /** "name:state" of each grid cell. */
    static String cells(MCShareAppActivity a) {
        GridView grid = a.findViewById(R.id.mcShareSitesGridView);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            MCShareSyncSiteModel m = (MCShareSyncSiteModel) grid.getAdapter().getItem(i);
            View cell = grid.getAdapter().getView(i, null, grid);
            // Checks for each cell that the chosen mark is visible exactly when the model's state
            // is 1.
            assertEquals(m.getState() == 1, cell.findViewById(R.id.mcShareSiteChosen).getVisibility() == View.VISIBLE);
            s.append(m.getSiteName()).append(':').append(m.getState()).append(' ');
        }
        // Trimmed to drop the trailing space, giving for example PhotoWall:1 NewsCircle:1
        // LinkBook:3.
        return s.toString().trim();
    }

    static void tap(MCShareAppActivity a, int cell) {
        GridView grid = a.findViewById(R.id.mcShareSitesGridView);
        grid.getAdapter().getView(cell, null, grid).performClick();
    }

    static void click(MCShareAppActivity a, int id) {
        a.findViewById(id).performClick();
        // Idles afterwards so work the click posts to the main looper has run before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void publishUploadsImageThenSharesToChosenBoundSites() throws Exception {
        // uid 7 has two bound sites that start chosen and one unbound; content, share link and
        // image path come in as extras.
        MCShareAppActivity a = open(new Intent().putExtra("uid", 7).putExtra("content", "Hello")
                .putExtra("shareUrl", "http://sdk.example/app/1").putExtra("imageFilePath", image.getPath()), 3);
        assertEquals("PhotoWall:1 NewsCircle:1 LinkBook:3", cells(a));
        assertEquals("Hello", ((EditText) a.findViewById(R.id.mcShareContentEditText)).getText().toString());
        // The counter shows the length of Hello, 5, against the 140 limit.
        assertEquals("5/140", ((TextView) a.findViewById(R.id.mcShareWordsUpperLimit)).getText().toString());
        assertNotNull(((ImageView) a.findViewById(R.id.mcShareImageView)).getDrawable());

        // Tapping the unbound site only starts the bind screen with the same uid, while tapping a
        // chosen site unchooses it (state 1 to 2).
        tap(a, 2);
        Intent bind = shadowOf(a).getNextStartedActivity();
        assertEquals(MCShareBindSitesActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(7, bind.getIntExtra("uid", -1));
        tap(a, 1);
        assertEquals("PhotoWall:1 NewsCircle:2 LinkBook:3", cells(a));

        // Publish uploads the image first and shares with the returned picPath. The chosen sites'
        // ids go as a comma-wrapped list, here only PhotoWall's 2, and the screen then finishes.
        click(a, R.id.mcSharePublishBtn);
        waitFor(() -> "Shared.".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(image.toPath()), stub.share.uploads.get(0));
        assertEquals("Hello", stub.share.shares.get(0).get("content"));
        assertEquals(",2,", stub.share.shares.get(0).get("ids"));
        assertEquals("http://img.example/share/upload/1.jpg", stub.share.shares.get(0).get("picPath"));
        assertEquals("http://sdk.example/app/1", stub.share.shares.get(0).get("shareUrl"));
        assertTrue(a.isFinishing());
    }

    /** Bindings changed on the bind screen opened from the grid show when the screen comes back; publish follows them. */
    @Test
    public void gridTakesBindingsMadeFromIt() throws Exception {
        ActivityController<MCShareAppActivity> screen = start(new Intent().putExtra("uid", 7).putExtra("content", "Hi"), 3);
        MCShareAppActivity a = screen.get();
        // Row 0 of the bind list is PhotoWall. Confirming its unbind and resuming the share screen
        // turns its cell to 3.
        MCShareBindSitesActivity bind = bindFromGrid(screen);
        MCShareScreensTest.rowButton(bind, 0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Site unbound.".equals(ShadowToast.getTextOfLatestToast()));
        screen.resume();
        assertEquals("PhotoWall:3 NewsCircle:1 LinkBook:3", cells(a));

        // Row 1 is LinkBook, mark 3. Posting its bind form and passing the end URL to the WebView
        // client completes the bind as the page would.
        bind = bindFromGrid(screen);
        MCShareScreensTest.rowButton(bind, 1).performClick();
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.mcLibSysMsgMaskLayer);
        String url = shadowOf(web).getLastLoadedUrl();
        String end = MCShareScreensTest.fetch(url.substring(0, url.indexOf('?')), url.substring(url.indexOf('?') + 1));
        shadowOf(web).getWebViewClient().onPageStarted(web, end, null);
        assertEquals("Site bound.", ShadowToast.getTextOfLatestToast());
        screen.resume();
        assertEquals("PhotoWall:3 NewsCircle:1 LinkBook:1", cells(a));
        click(a, R.id.mcSharePublishBtn);
        waitFor(() -> "Shared.".equals(ShadowToast.getTextOfLatestToast()));
        // The grid order is PhotoWall, NewsCircle, LinkBook, so the chosen NewsCircle and LinkBook
        // send ids 6 and 3 in that order.
        assertEquals(",6,3,", stub.share.shares.get(0).get("ids"));
    }

    @Test
    public void textRulesCounterLimitHintAndPlaceholders() {
        MCShareAppActivity a = open(new Intent().putExtra("uid", 7).putExtra("content", "Hi"), 3);
        EditText text = a.findViewById(R.id.mcShareContentEditText);
        TextView counter = a.findViewById(R.id.mcShareWordsUpperLimit);
        // The @ button appends a someone placeholder after a space.
        click(a, R.id.mcShareToBtn);
        assertEquals("Hi @someone", text.getText().toString());
        // The topic replaces the selected "someone" placeholder.
        click(a, R.id.mcShareToTopicBtn);
        assertEquals("Hi @ #topic#", text.getText().toString());

        // 141 characters is one over the limit. The counter turns red, and publish swaps the
        // counter text for a warning instead of sending anything.
        text.setText("x".repeat(141));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("141/140", counter.getText().toString());
        assertEquals(Color.RED, counter.getCurrentTextColor());
        click(a, R.id.mcSharePublishBtn);
        assertEquals("At most 140 characters", counter.getText().toString());

        // Empty content only turns the hint red: nothing is shared and the screen stays open.
        text.setText("");
        click(a, R.id.mcSharePublishBtn);
        assertEquals(Color.RED, text.getCurrentHintTextColor());
        assertTrue(stub.share.shares.isEmpty());
        assertFalse(a.isFinishing());
    }

    @Test
    public void newUserGetsIdKeptForNextStartAndPublishNeedsBoundAndChosenSites() {
        // With no uid extra the screen ends up with id 100, and every site is unbound (state 3),
        // in a different order than for uid 7.
        MCShareAppActivity a = open(new Intent().putExtra("content", "Hi"), 3);
        assertEquals("PhotoWall:3 LinkBook:3 NewsCircle:3", cells(a));
        MCShareStatusView view = (MCShareStatusView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(100, view.getUid());
        // Publishing with no bound site stops at a toast.
        click(a, R.id.mcSharePublishBtn);
        assertEquals("Bind at least one site first.", ShadowToast.getTextOfLatestToast());

        // A second start without a uid must reuse the kept id without asking syncSites.do again,
        // so the count taken before must not change.
        long syncAsked = stub.share.paths.stream().filter(p -> p.equals("sharesdk/syncSites.do")).count();
        MCShareAppActivity next = open(new Intent().putExtra("content", "Hi"), 3);
        assertEquals(100, ((MCShareStatusView) ((ViewGroup) next.findViewById(android.R.id.content)).getChildAt(0)).getUid());
        assertEquals(syncAsked, stub.share.paths.stream().filter(p -> p.equals("sharesdk/syncSites.do")).count());

        MCShareAppActivity b = open(new Intent().putExtra("uid", 7).putExtra("content", "Hi"), 3);
        // Unchoosing both bound sites of uid 7 leaves nothing chosen, which publish rejects with
        // its own toast.
        tap(b, 0);
        tap(b, 1);
        click(b, R.id.mcSharePublishBtn);
        assertEquals("Choose at least one site.", ShadowToast.getTextOfLatestToast());
        assertTrue(stub.share.shares.isEmpty());
    }

    @Test
    public void shareBoxSmsAndMailCarryTextAndLinks() {
        MCShareAppActivity a = open(new Intent().putExtra("uid", 7).putExtra("content", "Hi")
                .putExtra("shareUrl", "http://sdk.example/app/1").putExtra("smsUrl", "http://sdk.example/s"), 3);
        // The expand and hide buttons swap which of the two button rows is visible; the other one
        // becomes INVISIBLE, not GONE.
        click(a, R.id.mcShareExpandImage);
        assertEquals(View.VISIBLE, a.findViewById(R.id.mcShareBtnLayout2).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.mcShareBtnLayout1).getVisibility());
        // Both channels carry the content, then Address: and the share link, then From: and the
        // SMS link.
        String text = "Hi Address: http://sdk.example/app/1 From: http://sdk.example/s";
        click(a, R.id.mcShareSmsBtn);
        Intent sms = shadowOf(a).getNextStartedActivity();
        // SMS goes as ACTION_SENDTO with the text in sms_body; mail carries the same text in
        // EXTRA_TEXT.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(text, sms.getStringExtra("sms_body"));
        click(a, R.id.mcShareMailBtn);
        assertEquals(text, shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        click(a, R.id.mcShareHideImage);
        assertEquals(View.VISIBLE, a.findViewById(R.id.mcShareBtnLayout1).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.mcShareBtnLayout2).getVisibility());
    }
}
