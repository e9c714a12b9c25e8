/*
 * Tests the app's cross-promotion under Robolectric. At launch, Mainmenu.popTask fetches the feed
 * from the StubServer that starts before each test and stops after it. The tests check the loaded
 * title, id, description and icon, and check that the quit dialog, the game-over dialog and the
 * pause screen show that icon and open the promoted app's market link on a click. With the server
 * down, the defaults must stand. The last two tests drive AppFeedParser over inline XML and
 * AppInfoLoader over folders of stubs/feed directly.
 */
package com.app.crystal;

import static com.app.crystal.Host.get;
import static com.app.crystal.Host.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.app.crystal.host.StubServer;
import com.gamefang.crystal.R;
import com.obrinix.crystal.promotion.AppFeedParser;
import com.obrinix.crystal.promotion.AppInfo;
import com.obrinix.crystal.promotion.AppInfoLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    /**
     * This is the market link for the id the feed gives; every promotion click in these tests must
     * start an activity with exactly this data.
     */
    private static final String PROMOTED = "market://details?id=com.gamefang.jeweltower";
    private StubServer server;

    @Before
    public void startFeed() throws Exception {
        // The constructor points the crystal.promo and crystal.rankserver properties at a fresh
        // loopback port, so it must run before any launch in the test.
        server = new StubServer();
    }

    @After
    public void stopFeed() {
        server.stop();
    }

    /**
     * Waiting for popTask to reach FINISHED puts the fetched feed, or the defaults after a failed
     * fetch, in place before any assertion; without it the checks would race the background fetch.
     */
    private static Mainmenu launchWithFeed() throws Exception {
        Mainmenu menu = Host.launch();
        idleUntil(() -> Mainmenu.popTask.getStatus() == AsyncTask.Status.FINISHED);
        return menu;
    }

    @Test
    public void theStartFetchesTheFeedAndTheQuitDialogShowsIt() throws Exception {
        Mainmenu menu = launchWithFeed();
        assertEquals("Jewel Tower", Mainmenu.popTask.getTitle());
        assertEquals("com.gamefang.jeweltower", Mainmenu.popTask.getId());
        assertEquals("Stack the jewels before they fall", Mainmenu.popTask.getMore());
        // The feed's icon is 200 wide and the default is 250 wide (see the next test), so the
        // width tells which bitmap was loaded.
        assertEquals(200, Mainmenu.popTask.getIcon().getWidth());
        // Back on the main menu opens the quit dialog, which is then the latest dialog.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ImageView icon = ShadowDialog.getLatestDialog().findViewById(R.id.quit_popicon);
        // assertSame requires the dialog to show the very bitmap the task holds, not an equal one.
        assertSame(Mainmenu.popTask.getIcon(), ((BitmapDrawable) icon.getDrawable()).getBitmap());
        icon.performClick();
        assertEquals(PROMOTED, shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutTheFeedTheDefaultsStand() throws Exception {
        // Stopping the server before launch makes the fetch fail, so popTask must keep the
        // defaults from the app's resources.
        server.stop();
        Mainmenu menu = launchWithFeed();
        assertEquals(menu.getString(R.string.pop_def_title), Mainmenu.popTask.getTitle());
        assertEquals(menu.getString(R.string.pop_def_id), Mainmenu.popTask.getId());
        assertEquals(250, Mainmenu.popTask.getIcon().getWidth());
        // The menu must still come up fully after a failed fetch.
        assertTrue(menu.findViewById(R.id.btn_mainmenu_quick).isShown());
    }

    @Test
    public void theGameOverDialogAndThePauseScreenOpenThePromotedApp() throws Exception {
        Mainmenu menu = launchWithFeed();
        ActivityController<GameActivity> game = Host.startGame(menu, R.id.btn_mainmenu_quick, R.id.btn_quick_play);
        GameSurfaceView view = game.get().surfaceView;
        game.get().pauseButton.performClick();
        // The pause screen takes up the promoted app when it is drawn.
        idleUntil(() -> Mainmenu.popData.getId().equals(Mainmenu.popTask.getId()));
        // adRect is private to the view, so Host.get reads it by reflection; touching its centre
        // must count as a click on the promoted picture.
        Rect picture = (Rect) get(view, "adRect");
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picture.centerX(), picture.centerY(), 0));
        assertEquals(PROMOTED, shadowOf(game.get()).getNextStartedActivity().getDataString());
        GameActivity.showGameOver(game.get(), 10);
        Dialog over = ShadowDialog.getLatestDialog();
        ImageView icon = over.findViewById(R.id.gameover_popicon);
        assertSame(Mainmenu.popTask.getIcon(), ((BitmapDrawable) icon.getDrawable()).getBitmap());
        icon.performClick();
        assertEquals(PROMOTED, shadowOf(game.get()).getNextStartedActivity().getDataString());
        // The game activity is run to the end of its lifecycle before the next test starts.
        game.pause().stop().destroy();
    }

    @Test
    public void theParserReadsItemsAndIgnoresTextOutsideThem() throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        // With namespaces on, the handler receives local element names.
        reader.setFeature("http://xml.org/sax/features/namespaces", true);
        AppFeedParser parser = new AppFeedParser();
        reader.setContentHandler(parser);
        // The apptitle outside any item must not count, and the second item has no title or
        // description.
        reader.parse(new InputSource(new StringReader("<feed><apptitle>Outside</apptitle>"
                + "<item><apptitle> A </apptitle><appid>a.b</appid><appmore>More</appmore></item>"
                + "<item><appid>c.d</appid></item></feed>")));
        List<?> items = parser.getItems();
        assertEquals(2, items.size());
        AppInfo first = (AppInfo) items.get(0);
        // The surrounding spaces of " A " are trimmed.
        assertEquals("A", first.getTitle());
        assertEquals("a.b", first.getId());
        assertEquals("More", first.getMore());
        // A missing title reads as an empty string, not null.
        assertEquals("", ((AppInfo) items.get(1)).getTitle());
        assertEquals("c.d", ((AppInfo) items.get(1)).getId());
    }

    /** Runs a loader for the app's folder on the feed and returns it when done. */
    private static AppInfoLoader load(String app) throws Exception {
        // The defaults are easy to tell apart: title "def", and a 1x1 icon, so a width of 1 means
        // the default icon was kept.
        AppInfoLoader loader = new AppInfoLoader(new AppInfo().setTitle("def").setId("def.id").setMore("def more"),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // The argument is a folder name under the feed path, which StubServer maps onto
        // stubs/feed/<app>.
        loader.execute(app);
        idleUntil(() -> loader.getStatus() == AsyncTask.Status.FINISHED);
        return loader;
    }

    @Test
    public void aMissingFeedOrIconKeepsTheDefaults() throws Exception {
        // No such folder means a 404 for the feed, so the default title stays.
        assertEquals("def", load("nosuchapp").getTitle());
        // This folder gets only a copy of crystal's info.xml and no icon. The loader must then
        // keep every default, including the title and id that the copied feed gives.
        Path noIcon = Paths.get("stubs/feed/noicon");
        Files.createDirectories(noIcon);
        try {
            Files.copy(Paths.get("stubs/feed/crystal/info.xml"), noIcon.resolve("info.xml"));
            AppInfoLoader loader = load("noicon");
            assertEquals("def", loader.getTitle());
            assertEquals("def.id", loader.getId());
            assertEquals(1, loader.getIcon().getWidth());
        } finally {
            // The copy would fail on the next run if info.xml were left behind, so the folder is
            // removed even when an assertion fails.
            Files.deleteIfExists(noIcon.resolve("info.xml"));
            Files.delete(noIcon);
        }
        // The crystal folder has both the feed and its icon, so here the feed's title replaces the
        // default.
        assertEquals("Jewel Tower", load("crystal").getTitle());
    }
}
