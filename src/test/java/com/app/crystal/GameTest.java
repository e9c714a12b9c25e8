/*
 * Drives challenge and infinite games under Robolectric, from the main menu to a running
 * GameSurfaceView, and reads and sets the view's private fields by reflection through Host. Most
 * tests halt the game thread, lay a known board with board(), then resume the view and wait with
 * idleUntil, because the loop acts on its own thread. Board indices run to 89 and row r starts at
 * 10 * r, as the edge tests show. The helpers fill rows 4 to 8 so that only the cells a test names
 * as kind 0 can form a group. After each test that started a game, the activity is paused, stopped
 * and destroyed.
 */
package com.app.crystal;

import static com.app.crystal.Host.get;
import static com.app.crystal.Host.idleUntil;
import static com.app.crystal.Host.set;
import static com.app.crystal.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.crystal.host.HostSurfaceView;
import com.gamefang.crystal.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Queue;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private Mainmenu menu;
    /**
     * This stays null until a test starts a game; stop() checks it before tearing down.
     */
    private ActivityController<GameActivity> game;
    private GameSurfaceView view;
    private SharedPreferences prefs;

    @Before
    public void launch() throws Exception {
        menu = Host.launch();
        prefs = menu.prefs;
    }

    @After
    public void stop() {
        if (game != null) {
            game.pause().stop().destroy();
        }
    }

    private void challenge() throws Exception {
        game = Host.startGame(menu, R.id.btn_mainmenu_quick, R.id.btn_quick_play);
        view = game.get().surfaceView;
    }

    /**
     * This returns the view's own array object, so writes into it change the board the loop reads.
     */
    private AnimatedSprite[] cells() throws Exception {
        return (AnimatedSprite[]) get(view, "cells");
    }

    private int count() throws Exception {
        return (int) Arrays.stream(cells()).filter(c -> c != null).count();
    }

    /** Stops the game loop and waits for its thread to end. */
    private void halt() throws Exception {
        // Setting stopped ends the loop, and the join waits for it to finish, so no tick races the
        // direct board writes that follow. Tests call view.resume() afterwards to run it again.
        view.stopped = true;
        ((Thread) get(view, "gameThread")).join();
    }

    /** Halts the loop and lays rows 4 to 8 with kinds 1 and 2 that touch no like kind; the given cells take kind 0. */
    private AnimatedSprite[] board(int... zeros) throws Exception {
        halt();
        AnimatedSprite[] cells = cells();
        Arrays.fill(cells, null);
        // The kind is 1 + (row + column) % 2. Cell 45 (row 4, column 5) gets 2, while its
        // neighbours 44, 46 and 55 get 1, so no two touching cells match.
        for (int i = 40; i < 90; i++) {
            put(cells, i, 1 + (i / 10 + i % 10) % 2);
        }
        // Zeros are laid after the pattern and override it. Three touching zeros make a group; a
        // pair scores nothing.
        for (int i : zeros) {
            put(cells, i, 0);
        }
        set(view, "dropCounter", 0);
        return cells;
    }

    private void put(AnimatedSprite[] cells, int index, int kind) {
        cells[index] = new AnimatedSprite(view.getContext(), 0, 0, kind, 0, false, 1, 0);
        // The sprite's id is the index it sits at.
        cells[index].setId(index);
        cells[index].reset();
    }

    /** Taps a cell and lets the loop take the tap. */
    private void tapAndPlay(int index) throws Exception {
        tap(view, index);
        // touchIndex returns to -1 once the loop has taken the tap. The 150 ms sleep then gives
        // the loop time to act on it.
        idleUntil(() -> (int) get(view, "touchIndex") == -1);
        Thread.sleep(150);
    }

    @Test
    public void challengeDropsFiftyJewelsAndTapsClearGroups() throws Exception {
        challenge();
        assertEquals(50, count());
        // Tapping 81, the middle of three kind-0 cells in row 8, scores 30. The score shows on
        // rightButton and the progress bar, and the count falls from 50 to 47.
        board(80, 81, 82);
        view.resume();
        tapAndPlay(81);
        idleUntil(() -> "30".contentEquals(game.get().rightButton.getText()));
        assertEquals(30, GameActivity.progressBar.getProgress());
        idleUntil(() -> count() == 47);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void onAScreenThatFitsTheArtUnscaledItsBitmapsStayInUse() throws Exception {
        // 480 wide, as gamemainplace: every scale matrix is the identity.
        challenge();
        assertFalse(((BitmapDrawable) game.get().leftButton.getBackground()).getBitmap().isRecycled());
        assertFalse(((Bitmap) get(view, "boardBitmap")).isRecycled());
        assertFalse(GameSurfaceView.jewelFrames[0].isRecycled());
    }

    @Test
    public void groupsDoNotReachAcrossTheBoardEdges() throws Exception {
        challenge();
        // 49 ends row 4 and 50 starts row 5: they do not touch.
        board(49, 50, 51);
        view.resume();
        tapAndPlay(51);
        tapAndPlay(49);
        // Here 49 stands alone, and 50 with 51 is only a pair, so neither tap scores and no chain
        // starts.
        assertEquals(0, view.score);
        assertEquals(50, count());
        assertEquals(0, get(view, "chainLevel"));
        // The same cells stacked in column 9 do touch.
        board(49, 59, 69);
        view.resume();
        tapAndPlay(59);
        idleUntil(() -> view.score == 30);
    }

    @Test
    public void largeClearsMakeBombAndThunderJewelsByLevelParity() throws Exception {
        challenge();
        // Each case is {level, group size, expected state of cell 80}. At even level 0, 4 jewels
        // make state 1 and 8 make state 2. At odd level 1 it takes 6 and 10, while 3 and 5 make
        // none. The group fills row 8 from 80, so 10 is the whole row.
        int[][] cases = {{0, 3, 0}, {0, 4, 1}, {0, 8, 2}, {1, 5, 0}, {1, 6, 1}, {1, 10, 2}};
        for (int[] c : cases) {
            int[] group = new int[c[1]];
            Arrays.setAll(group, i -> 80 + i);
            AnimatedSprite[] cells = board(group);
            view.level = c[0];
            // The score carries over between cases, so the baseline is read anew each time.
            int before = view.score;
            view.resume();
            tapAndPlay(80);
            idleUntil(() -> view.score > before);
            assertEquals("level " + c[0] + ", " + c[1] + " jewels", c[2], cells[80].state);
        }
    }

    @Test
    public void aTappedBombBlastsItsBlockScoresAndShakes() throws Exception {
        challenge();
        AnimatedSprite[] cells = board(80, 81, 82);
        // State 1 makes 81 a bomb, the same state a 4-jewel clear gives at level 0.
        cells[81].state = 1;
        view.resume();
        tapAndPlay(80);
        // 3 jewels (30), then the bomb's block less the jewels still clearing: 70, 71 and 72, at multiplier 1.
        idleUntil(() -> view.score == 30 + 3 * 3 * 10 + 1000);
        assertTrue(shadowOf(view.soundPool).wasResourcePlayed(R.raw.sound_bomb));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(Arrays.equals(new long[] {0, 100}, shadowOf(vibrator).getPattern()));
    }

    @Test
    public void blastsStopAtTheBoardEdges() throws Exception {
        challenge();
        // removeAround is called directly on the halted board. Its second argument is the special
        // state: 1 is a bomb and 2 is thunder.
        AnimatedSprite[] cells = board();
        // A bomb at 80 (row 8, column 0) takes 70, 71, 80 and 81, so it counts 4. Cells 79 and 89
        // on the far edge stay.
        assertEquals(4, Host.call(view, "removeAround", 80, 1));
        assertNotNull(cells[79]);
        assertNotNull(cells[89]);
        assertNull(cells[71]);
        cells = board();
        // Cell 59 ends row 5, so the blast takes 48, 49, 58, 59, 68 and 69, which is 6. Cells 50,
        // 60 and 70 at column 0 are spared.
        assertEquals(6, Host.call(view, "removeAround", 59, 1));
        assertNotNull(cells[50]);
        assertNotNull(cells[60]);
        assertNotNull(cells[70]);
        cells = board();
        // The 14 matches row 4's ten jewels plus 55, 65, 75 and 85 below 45 in column 5.
        assertEquals(14, Host.call(view, "removeAround", 45, 2));
        assertEquals(50 - 14, count());
        assertNull(cells[40]);
        assertNull(cells[85]);
        // A special jewel in the blast goes off in turn.
        cells = board();
        // Cell 81 lies in the bomb's block around 80. Making it thunder puts it on tileQueue
        // instead of setting it off at once.
        cells[81].state = 2;
        Host.call(view, "removeAround", 80, 1);
        assertEquals(1, ((Queue<?>) get(view, "tileQueue")).size());
    }

    @Test
    public void scoresFollowGroupSizeChainAndTiles() throws Exception {
        challenge();
        halt();
        assertEquals(30, Host.call(view, "computeScore", 10, 3, -1, 0, -1, 0));
        assertEquals(250, Host.call(view, "computeScore", 10, 5, -1, 0, -1, 1));
        assertEquals(230, Host.call(view, "computeScore", 10, 3, -1, 0, -1, 2));
        assertEquals(0, Host.call(view, "computeScore", 10, 2, -1, 0, -1, 0));
        set(view, "multiplier", 2);
        assertEquals(3620, Host.call(view, "computeScore", -1, 0, 10, 9, 1, -1));
        set(view, "multiplier", 1);
        assertEquals(5240, Host.call(view, "computeScore", -1, 0, 10, 18, 2, -1));
    }

    @Test
    public void levelGoalsAndTheLevelAScoreReaches() throws Exception {
        challenge();
        halt();
        // With last argument 1 the level-0 goal is 24000; with 2 the level-1 goal is 56000. In
        // both, reaching the goal exactly is no longer below it.
        assertEquals(true, Host.call(view, "isBelowThreshold", 0, 23999, 1));
        assertEquals(false, Host.call(view, "isBelowThreshold", 0, 24000, 1));
        assertEquals(true, Host.call(view, "isBelowThreshold", 1, 55999, 2));
        assertEquals(false, Host.call(view, "isBelowThreshold", 1, 56000, 2));
        assertEquals(3, Host.call(view, "findLevel", 120000, 1));
        assertEquals(10, Host.call(view, "findLevel", 100000000, 2));
    }

    @Test
    public void passingTheGoalLevelsUpAndDropsANewBoard() throws Exception {
        challenge();
        halt();
        // A score of 120000 is far past level 0's goal. findLevel puts it at level 3, which the
        // label shows as LV 4 because labels count from 1. The bar then spans 64000, with 16000
        // (the score less 104000) already in it.
        view.score = 120000;
        view.resume();
        idleUntil(() -> view.showLevelUp);
        idleUntil(() -> "LV 4".contentEquals(game.get().leftButton.getText()));
        assertEquals(64000, GameActivity.progressBar.getMax());
        assertEquals(120000 - 104000, GameActivity.progressBar.getProgress());
        idleUntil(() -> !view.showLevelUp && view.playing);
        assertEquals(3, view.level);
        assertEquals(50, count());
    }

    @Test
    public void rowsRiseFromThePreviewOnTheTimer() throws Exception {
        challenge();
        AnimatedSprite[] cells = board();
        // The preview references are copied before the rise, so the check does not depend on what
        // the view later puts in nextCells.
        AnimatedSprite[] next = ((AnimatedSprite[]) get(view, "nextCells")).clone();
        AnimatedSprite formerRow4 = cells[40];
        set(view, "dropCounter", get(view, "dropLimit"));
        view.resume();
        // Every row moves up one, so 40 lands in 30, and the ten preview jewels fill row 8.
        idleUntil(() -> cells[30] != null);
        assertSame(formerRow4, cells[30]);
        for (int i = 0; i < 10; i++) {
            assertSame(next[i], cells[80 + i]);
        }
    }

    /** Column 0 full to the top, its top three jewels a group: the top row holds a move. */
    private AnimatedSprite[] fullColumn() throws Exception {
        // Kind 0 at 0, 10 and 20 plus kind 2 at 30 fill column 0 from the top down to the board.
        // Cell 30's kind 2 differs from 20's 0 and 40's 1, so only the top three form a group.
        AnimatedSprite[] cells = board(0, 10, 20);
        put(cells, 30, 2);
        set(view, "dropCounter", get(view, "dropLimit"));
        return cells;
    }

    private Dialog gameOver() throws Exception {
        challenge();
        // A saved score is put in place so the test can see that game over removes it.
        prefs.edit().putInt("score_challenge", 300).commit();
        fullColumn();
        // The warning has run its course.
        set(view, "locked", true);
        // A score of 700 beats the saved 300 and the empty best score, so it becomes the best.
        view.score = 700;
        view.resume();
        idleUntil(() -> view.gameOver && ShadowDialog.getShownDialogs().size() >= 2);
        // The game-over dialog is second to last, because the name dialog opens after it.
        return ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
    }

    @Test
    public void aJewelInTheTopRowWarnsFirst() throws Exception {
        challenge();
        AnimatedSprite[] cells = fullColumn();
        view.resume();
        // Without locked set, a jewel in the top row only starts flashing; the game goes on.
        idleUntil(() -> (boolean) get(view, "flashing"));
        assertNotNull(cells[0]);
        assertFalse(view.gameOver);
    }

    @Test
    public void gameOverKeepsTheBestScoreAndRestartStartsAgain() throws Exception {
        Dialog over = gameOver();
        assertEquals(700, prefs.getInt("bestScore_challenge", 0));
        assertTrue(prefs.getBoolean("needUpLoad_challenge", false));
        assertFalse(prefs.contains("score_challenge"));
        assertEquals("Score : 700", ((TextView) over.findViewById(R.id.gameover_score)).getText().toString());
        assertEquals("Best Score : 700", ((TextView) over.findViewById(R.id.gameover_bestScore)).getText().toString());
        // No name is known yet: the name dialog comes up too.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Restart puts score and level back to 0, which the label shows as LV 1.
        over.findViewById(R.id.gameover_regame).performClick();
        assertFalse(over.isShowing());
        idleUntil(() -> view.playing && !view.gameOver);
        assertEquals(0, view.score);
        assertEquals(0, view.level);
        assertEquals("LV 1", game.get().leftButton.getText().toString());
    }

    @Test
    public void gameOverQuitReturnsWithoutSavedGame() throws Exception {
        Dialog over = gameOver();
        over.findViewById(R.id.gameover_quit).performClick();
        assertTrue(game.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game.get()).getResultCode());
        // Quit returns HasOldData false, which is what disables Continue in the menu.
        assertFalse(shadowOf(game.get()).getResultIntent().getBooleanExtra("HasOldData", true));
    }

    @Test
    public void pauseButtonShowsThePauseScreenButNotWhileJewelsFall() throws Exception {
        challenge();
        // The first click pauses and shows the play image; the second resumes and shows the pause
        // image again.
        game.get().pauseButton.performClick();
        assertTrue(view.showAd);
        assertEquals(R.drawable.play_normal, shadowOf(game.get().pauseButton.getDrawable()).getCreatedFromResId());
        game.get().pauseButton.performClick();
        assertFalse(view.showAd);
        assertEquals(R.drawable.pause_normal, shadowOf(game.get().pauseButton.getDrawable()).getCreatedFromResId());
        // The loop is halted first so falling stays as set while the click is handled; a pause is
        // refused while it is true.
        halt();
        view.falling = true;
        game.get().pauseButton.performClick();
        assertFalse(view.showAd);
    }

    @Test
    public void backSavesTheGameAndAsksForAName() throws Exception {
        challenge();
        halt();
        view.score = 640;
        view.stopped = false;
        GameActivity activity = game.get();
        // Back saves the score and level 0 under the challenge keys, raises the best score to 640
        // and returns HasOldData true.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(640, prefs.getInt("score_challenge", 0));
        assertEquals(0, prefs.getInt("level_challenge", -1));
        assertEquals(640, prefs.getInt("bestScore_challenge", 0));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("HasOldData", false));
        AlertDialog names = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = names.findViewById(R.id.submit_yourname);
        // An empty name and a 13-character one are refused with a toast and keep the dialog open.
        // Twelve characters are accepted, saved under both keys, and finish the activity.
        name.setText("");
        names.findViewById(R.id.submit_confirm).performClick();
        assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
        name.setText("Thirteen char");
        names.findViewById(R.id.submit_confirm).performClick();
        assertEquals("Please make your name less then 12 words.", ShadowToast.getTextOfLatestToast());
        assertTrue(names.isShowing());
        assertFalse(activity.isFinishing());
        name.setText("Twelve chars");
        names.findViewById(R.id.submit_confirm).performClick();
        assertEquals("Twelve chars", prefs.getString("currentName", null));
        assertEquals("Twelve chars", prefs.getString("LastName", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenOffStopsTheLoopAndUnlockOrResumeStartsItAgain() throws Exception {
        challenge();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleUntil(() -> view.stopped);
        Thread loop = (Thread) get(view, "gameThread");
        // The join is bounded at 2 s so a loop that failed to stop makes the assertion fail rather
        // than hang.
        loop.join(2000);
        assertFalse(loop.isAlive());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idleUntil(() -> !view.stopped);
        assertTrue(((Thread) get(view, "gameThread")).isAlive());
        // Leaving the screen saves the game as Back does; coming back creates the surface again.
        view.score = 90;
        game.pause();
        assertEquals(90, prefs.getInt("score_challenge", 0));
        assertTrue(view.stopped);
        game.resume();
        ((HostSurfaceView) Shadow.extract(view)).createSurface();
        assertTrue(((Thread) get(view, "gameThread")).isAlive());
    }

    @Test
    public void infiniteDropsNinetyJewelsAndRefillsWhenNoGroupIsLeft() throws Exception {
        game = Host.startGame(menu, R.id.btn_mainmenu_infinite, R.id.btn_infinite_play);
        view = game.get().surfaceView;
        // Infinite mode fills all 90 cells at the start.
        assertEquals(90, count());
        // Five rows that hold no group: rows come up from the preview until the top row is reached.
        board();
        view.resume();
        idleUntil(() -> count() == 90);
    }

    @Test
    public void soundsOffLeavesTheGameSilent() throws Exception {
        prefs.edit().putBoolean("soundOn", false).commit();
        challenge();
        // With soundOn false in prefs, the game builds no soundPool.
        assertNull(view.soundPool);
    }
}
