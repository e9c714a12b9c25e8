/*
 * Tests the high-score screen and RankFetcher under Robolectric against the /game/ pages of a
 * fresh StubServer. Before each test, the server starts before the menu launches, and the
 * fetcher's private userId is read so that seeded rows can be the player's own. seed submits
 * scores as the game does; openScores clicks a mode button and then its scores button, and waits
 * for the answer. The tests cover the upload of a pending best, the 500-point threshold, the
 * top-10 and find-me windows, the locally appended row, toasts on failure, one request at a time,
 * and rank-line parsing.
 */
package com.app.crystal;

import static com.app.crystal.Host.get;
import static com.app.crystal.Host.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.app.crystal.host.StubServer;
import com.gamefang.crystal.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {
    private StubServer server;
    private Mainmenu menu;
    private long myId;

    @Before
    public void launch() throws Exception {
        server = new StubServer();
        menu = Host.launch();
        // The fetcher is built only to read the id it holds; a row seeded with that id is the one
        // find-me must locate.
        myId = (long) get(new RankFetcher(menu, 1, "me", 0), "userId");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Another player's best, as the game submits it. */
    private static void seed(int game, String name, int score, long id) throws Exception {
        // gamemac carries the player id, and the server keeps the highest score for each game and
        // id.
        URL url = new URL(System.getProperty("crystal.rankserver") + "get1.php?gameid=" + game + "&gamename="
                + URLEncoder.encode(name, "UTF-8") + "&gamescore=" + score + "&gamemac=" + id);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // 200 means the server accepted the row; a gameid or gamemac that does not parse gives
        // 400.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private ScoresView openScores(int mode, int scores) throws Exception {
        menu.findViewById(mode).performClick();
        menu.findViewById(scores).performClick();
        ScoresView view = menu.scoresMenu;
        awaitAnswer(view);
        return view;
    }

    private static void awaitAnswer(ScoresView view) throws Exception {
        // Both conditions are needed, since the answer is on screen only once the loader is idle
        // and its progress dialog is gone.
        idleUntil(() -> !view.loader.busy && !view.progressDialog.isShowing());
    }

    private static String row(ScoresView view, int i) {
        // A row is the name view's text, which carries the place prefix such as "01. ", then a
        // space, then the score.
        return view.nameViews[i].getText() + " " + view.scoreViews[i].getText();
    }

    private static int colour(TextView view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void openingScoresSubmitsAPendingBestThenShowsTheTop10() throws Exception {
        seed(1, "Bob", 1200, 77);
        // A best of 900 in challenge mode (game 1) is flagged for upload, with the name it goes
        // under.
        menu.prefs.edit().putInt("bestScore_challenge", 900).putBoolean("needUpLoad_challenge", true)
                .putString("LastName", "Ann Lee").commit();
        ScoresView view = openScores(R.id.btn_mainmenu_quick, R.id.btn_quick_score);
        // The default of true makes this pass only if the flag was really written as false after
        // the submit.
        assertFalse(menu.prefs.getBoolean("needUpLoad_challenge", true));
        assertEquals("Challenge Mode", ((TextView) view.rootView.findViewById(R.id.gamemode_display)).getText().toString());
        assertEquals("01. Bob 1200", row(view, 0));
        assertEquals("02. Ann Lee 900", row(view, 1));
        // The player's row is highlighted in blue, and the other rows alternate between color1 on
        // even indexes and color2 on odd ones.
        assertEquals(0xFF0000FF, colour(view.nameViews[1]));
        assertEquals(menu.getResources().getColor(R.color.toplist_bg_color1), colour(view.nameViews[0]));
        assertEquals(menu.getResources().getColor(R.color.toplist_bg_color1), colour(view.nameViews[2]));
        assertEquals(menu.getResources().getColor(R.color.toplist_bg_color2), colour(view.nameViews[3]));
    }

    @Test
    public void aBestUnder500IsNotSentButTheFlagClears() throws Exception {
        // 499 is below the 500 threshold, so nothing is sent, yet the flag still clears.
        menu.prefs.edit().putInt("bestScore_infinite", 499).putBoolean("needUpLoad_infinite", true).commit();
        ScoresView view = openScores(R.id.btn_mainmenu_infinite, R.id.btn_infinite_score);
        assertFalse(menu.prefs.getBoolean("needUpLoad_infinite", true));
        assertEquals("No data found!", ShadowToast.getTextOfLatestToast());
        // With nothing on the server, the first row has an empty name and score.
        assertEquals(" ", row(view, 0));
    }

    @Test
    public void top10ShowsTheModesGameAndFindMeTheRowsAroundThePlayer() throws Exception {
        // This gives P0 to P13, scoring 10000 down to 8700 in steps of 100. Me at 8750 falls
        // between P12 (8800) and P13 (8700), so Me is 14th of 15. The server's window starts at
        // max(0, min(13 - 4, 15 - 10)) = 5, so places 6 to 15 are shown.
        for (int i = 0; i < 14; i++) {
            seed(2, "P" + i, 10000 - i * 100, 100 + i);
        }
        seed(2, "Me", 8750, myId);
        // A higher score in game 1 must not appear in game 2's list.
        seed(1, "Other", 99999, 5);
        ScoresView view = openScores(R.id.btn_mainmenu_infinite, R.id.btn_infinite_score);
        assertEquals("Infinite Mode", ((TextView) view.rootView.findViewById(R.id.gamemode_display)).getText().toString());
        assertEquals("01. P0 10000", row(view, 0));
        assertEquals("10. P9 9100", row(view, 9));
        menu.findViewById(R.id.btn_scores_findme).performClick();
        awaitAnswer(view);
        // 15 rows in all and the player 14th: the last ten.
        assertEquals("06. P5 9500", row(view, 0));
        assertEquals("14. Me 8750", row(view, 8));
        // The highlight covers the score view as well as the name.
        assertEquals(0xFF0000FF, colour(view.scoreViews[8]));
        // Top 10 returns the list to the first page.
        menu.findViewById(R.id.btn_scores_top10).performClick();
        awaitAnswer(view);
        assertEquals("01. P0 10000", row(view, 0));
    }

    @Test
    public void findMeAppendsTheLocalBestWhenTheServerDoesNotKnowThePlayer() throws Exception {
        seed(1, "Bob", 1200, 77);
        // No upload is pending and the server knows only Bob, so find-me must append the local
        // best of 300 with "*" in place of a rank.
        menu.prefs.edit().putInt("bestScore_challenge", 300).putString("LastName", "Ann").commit();
        ScoresView view = openScores(R.id.btn_mainmenu_quick, R.id.btn_quick_score);
        menu.findViewById(R.id.btn_scores_findme).performClick();
        awaitAnswer(view);
        assertEquals("01. Bob 1200", row(view, 0));
        assertEquals("* Ann 300", row(view, 1));
        assertEquals(0xFF0000FF, colour(view.nameViews[1]));
    }

    @Test
    public void failuresAreToldInToasts() throws Exception {
        // With the server down, both the submit and the download fail. The download toast comes
        // last, and the flag stays set so that a later opening can submit again.
        server.stop();
        menu.prefs.edit().putInt("bestScore_challenge", 900).putBoolean("needUpLoad_challenge", true).commit();
        openScores(R.id.btn_mainmenu_quick, R.id.btn_quick_score);
        assertTrue(ShadowToast.showedToast("Submit score fail !"));
        assertEquals("Download data fail!", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.prefs.getBoolean("needUpLoad_challenge", false));
    }

    /** Records what the fetcher hands on. */
    private static final class Answer implements ScoresLoadListener {
        /**
         * This stays null until the fetcher calls back, which is what idleUntil polls for.
         */
        ScoreResult status;

        @Override
        public void onScoresLoaded(RankRequestType requestType, ArrayList records, ScoreResult result) {
            status = result;
        }
    }

    @Test
    public void oneRequestAtATimeUntilTheHandlerEndsIt() throws Exception {
        RankFetcher fetcher = new RankFetcher(menu, 1, "Ann", 499);
        Answer answer = new Answer();
        fetcher.setListener(answer);
        // While the submit is in flight, the fetcher turns down any other request.
        assertTrue(fetcher.submitScore());
        assertFalse(fetcher.requestTop10());
        assertFalse(fetcher.requestFindMe());
        idleUntil(() -> answer.status != null);
        // The blocked score is still reported through the listener, and busy clears afterwards.
        assertEquals(ScoreResult.BLOCK_BY_THRESHOLD, answer.status);
        assertFalse(fetcher.busy);
        answer.status = null;
        assertTrue(fetcher.requestTop10());
        idleUntil(() -> answer.status != null);
        // The blocked score never reached the server.
        assertEquals(ScoreResult.NO_DATA_FOUND, answer.status);
    }

    @Test
    public void rankLinesAreParsedAndThePlayerFound() throws Exception {
        RankFetcher fetcher = new RankFetcher(menu, 1, "Ann", 0);
        ArrayList<ScoreRecord> list = new ArrayList<>();
        // parseRankInfo is private, so Host.call reaches it by reflection. Only the first and last
        // lines survive: "2,800,Bob" lacks the id field and "x,1,Cy,6" has a place that is not a
        // number. The result is true here and false for text with no fields.
        assertEquals(true, Host.call(fetcher, "parseRankInfo", "1,900,Ann,5\n2,800,Bob\nx,1,Cy,6\n3,700,Dee,7\n", list));
        assertEquals(2, list.size());
        assertEquals(1, list.get(0).place);
        assertEquals(900, list.get(0).score);
        assertEquals("Ann", list.get(0).name);
        assertEquals(7, list.get(1).playerId);
        assertEquals(false, Host.call(fetcher, "parseRankInfo", "no fields here", new ArrayList<>()));
        fetcher.rankList.addAll(list);
        // None of the rows carries the player's id, so the result is -1.
        assertEquals(-1, fetcher.findMyIndex());
        fetcher.rankList.add(new ScoreRecord(fetcher, 3, 600, "Me", myId));
        // The appended record with the player's id is at index 2.
        assertEquals(2, fetcher.findMyIndex());
    }
}
