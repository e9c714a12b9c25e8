/*
 * Checks the main menu activity and its sub-menus under Robolectric: button images and click
 * sounds, the back history and quit dialog, settings kept in prefs, and how the challenge and
 * infinite menus start GameActivity for a result. Each test starts from Host.launch(). Started
 * activities are only recorded, so the tests read them back from the shadow and feed results in
 * with receiveResult.
 */
package com.app.crystal;

import static com.app.crystal.Host.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.gamefang.crystal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private Mainmenu menu;

    @Before
    public void launch() throws Exception {
        menu = Host.launch();
    }

    private void click(int id) {
        menu.findViewById(id).performClick();
    }

    private boolean back() {
        // Back goes straight to onKeyDown; the return value says whether the menu handled it.
        return menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private int image(int id) {
        // This is the resource id the button's current drawable came from, which tells the normal,
        // pressed and disabled images apart.
        return shadowOf(((ImageButton) menu.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // AlertDialog button clicks reach their listener through a posted message, so the looper
        // is idled before the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog quitDialog() {
        // From the main menu with an empty history, Back shows the quit dialog, which is then the
        // latest dialog.
        back();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void launcherOpensTheMainMenu() {
        assertTrue(menu.findViewById(R.id.btn_mainmenu_quick).isShown());
        assertTrue(menu.findViewById(R.id.btn_mainmenu_quit).isShown());
    }

    @Test
    public void mainMenuButtonsOpenTheirScreensWithPressedImagesAndClicks() {
        View quick = menu.findViewById(R.id.btn_mainmenu_quick);
        // Touch down sets the pressed image and touch up the normal one. The click then opens the
        // challenge menu with the click sound.
        quick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(R.drawable.menu_challenge_pressed, image(R.id.btn_mainmenu_quick));
        quick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(R.drawable.menu_challenge_normal, image(R.id.btn_mainmenu_quick));
        quick.performClick();
        assertSame(menu.challengeMenu, menu.currentMenu);
        assertTrue(shadowOf(menu.soundPool).wasResourcePlayed(R.raw.sound_click));
        // Each Back returns to the main menu before the next button is pressed.
        back();
        click(R.id.btn_mainmenu_infinite);
        assertSame(menu.infiniteMenu, menu.currentMenu);
        back();
        click(R.id.btn_mainmenu_players);
        assertSame(menu.helpMenu, menu.currentMenu);
        back();
        click(R.id.btn_mainmenu_settings);
        assertSame(menu.settingsMenu, menu.currentMenu);
        back();
        // With the music off no click sounds.
        menu.soundOn = false;
        shadowOf(menu.soundPool).clearPlayed();
        click(R.id.btn_mainmenu_quit);
        assertFalse(shadowOf(menu.soundPool).wasResourcePlayed(R.raw.sound_click));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void backStepsThroughTheHistoryThenAsksToQuit() {
        click(R.id.btn_mainmenu_infinite);
        click(R.id.btn_infinite_back);
        click(R.id.btn_mainmenu_settings);
        click(R.id.btn_settings_back);
        click(R.id.btn_mainmenu_quick);
        // Back from the challenge menu pops to the main menu. Menus left by their own back buttons
        // leave no entries, so the stack is empty and no dialog shows yet.
        assertTrue(back());
        assertTrue(menu.findViewById(R.id.btn_mainmenu_quick).isShown());
        assertTrue(menu.menuStack.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        Dialog quit = quitDialog();
        assertTrue(quit.isShowing());
        quit.findViewById(R.id.btn_quit_no).performClick();
        assertFalse(quit.isShowing());
        assertFalse(menu.isFinishing());
        quitDialog().findViewById(R.id.btn_quit_yes).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theQuitDialogOffersRatingOnceABestScorePassesItsThreshold() {
        // Each case is {infinite best, challenge best, rate button visibility}. Scores of exactly
        // 650000 and 248000 keep the button hidden; one more in either mode shows it.
        int[][] cases = {{0, 0, View.GONE}, {650000, 248000, View.GONE}, {650001, 0, View.VISIBLE}, {0, 248001, View.VISIBLE}};
        for (int[] c : cases) {
            menu.prefs.edit().putInt("bestScore_infinite", c[0]).putInt("bestScore_challenge", c[1]).commit();
            Dialog quit = quitDialog();
            assertEquals(c[0] + "/" + c[1], c[2], quit.findViewById(R.id.btn_quit_rate).getVisibility());
            quit.dismiss();
        }
        // The last case left 248001, so the button is visible. Pressing it starts the store intent
        // and finishes the menu.
        Dialog quit = quitDialog();
        quit.findViewById(R.id.btn_quit_rate).performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals("market://details?id=com.obrinix.crystal", store.getDataString());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void settingsKeepTheSwitchesAndTheName() {
        click(R.id.btn_mainmenu_settings);
        SettingsMenu settings = menu.settingsMenu;
        // Labels are padded to one width, red when off and green when on.
        assertEquals("Music ON   ", settings.musicCheck.getText().toString());
        settings.musicCheck.performClick();
        assertEquals("Music OFF  ", settings.musicCheck.getText().toString());
        assertEquals(Color.RED, settings.musicCheck.getCurrentTextColor());
        assertFalse(menu.soundOn);
        assertFalse(menu.prefs.getBoolean("soundOn", true));
        settings.vibrateCheck.performClick();
        assertEquals("Vibrate OFF", settings.vibrateCheck.getText().toString());
        assertFalse(menu.prefs.getBoolean("vibrateOn", true));
        settings.vibrateCheck.performClick();
        assertEquals("Vibrate ON ", settings.vibrateCheck.getText().toString());
        assertEquals(Color.GREEN, settings.vibrateCheck.getCurrentTextColor());
        assertTrue(menu.vibrateOn);
        // Turning vibrate on gives one 100 ms buzz.
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(Arrays.equals(new long[] {0, 100}, shadowOf(vibrator).getPattern()));
        // An empty name changes nothing.
        settings.nameEdit.setText("");
        click(R.id.btn_settings_back);
        assertFalse(menu.prefs.contains("currentName"));
        assertTrue(menu.findViewById(R.id.btn_mainmenu_settings).isShown());
    }

    @Test
    public void theNameIsCutToTwelveAndFlagsBothModesForUpload() {
        // Names longer than 12 characters are cut to 12, so the 13-character one loses its last
        // character.
        String[][] cases = {{"Exactly12chr", "Exactly12chr"}, {"Thirteen char", "Thirteen cha"}};
        for (String[] c : cases) {
            click(R.id.btn_mainmenu_settings);
            menu.settingsMenu.nameEdit.setText(c[0]);
            // The upload flags are cleared before each Back so the test sees Back set them again.
            menu.prefs.edit().putBoolean("needUpLoad_challenge", false).putBoolean("needUpLoad_infinite", false).commit();
            click(R.id.btn_settings_back);
            assertEquals(c[1], menu.prefs.getString("currentName", null));
            assertEquals(c[1], menu.prefs.getString("LastName", null));
            assertTrue(menu.prefs.getBoolean("needUpLoad_challenge", false));
            assertTrue(menu.prefs.getBoolean("needUpLoad_infinite", false));
        }
    }

    @Test
    public void helpStartsItsAnimationWhenShown() throws Exception {
        click(R.id.btn_mainmenu_players);
        HelpMenuView help = menu.helpMenu;
        // The animation is not running right after the click. It starts once the looper runs, and
        // shown is false by then.
        assertFalse(help.helpAnimation.isRunning());
        idleUntil(() -> help.helpAnimation.isRunning());
        assertFalse(help.shown);
        click(R.id.btn_help_back);
        assertTrue(menu.findViewById(R.id.btn_mainmenu_players).isShown());
        // Opening help a second time starts the animation again.
        click(R.id.btn_mainmenu_players);
        idleUntil(() -> help.helpAnimation.isRunning() && !help.shown);
    }

    @Test
    public void challengeMenuStartsAGameAndWarnsBeforeClearingProgress() {
        click(R.id.btn_mainmenu_quick);
        // Without saved challenge data, Continue is disabled with its disabled image, and Play
        // launches at once.
        assertFalse(menu.findViewById(R.id.btn_quick_continue).isEnabled());
        assertEquals(R.drawable.menu_continue_disable, image(R.id.btn_quick_continue));
        click(R.id.btn_quick_play);
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        // This request code is menuRequestCode.
        assertEquals(85, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("gameType", 0));
        assertEquals("challenge", started.intent.getStringExtra("gameMode"));
        assertEquals(GameActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(menu).clearNextStartedActivities();
        // A game that was left keeps its progress: Continue, and a warning before New game clears it.
        menu.prefs.edit().putInt("score_challenge", 500).putInt("level_challenge", 1).commit();
        // Back and reopen make the menu read the saved data again.
        back();
        click(R.id.btn_mainmenu_quick);
        assertTrue(menu.findViewById(R.id.btn_quick_continue).isEnabled());
        click(R.id.btn_quick_continue);
        assertEquals("challenge", shadowOf(menu).getNextStartedActivity().getStringExtra("gameMode"));
        click(R.id.btn_quick_play);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses: nothing starts and the saved score stays.
        press(warning, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(warning.isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertTrue(menu.prefs.contains("score_challenge"));
        click(R.id.btn_quick_play);
        // The positive button removes score and level, then starts the game.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(menu.prefs.contains("score_challenge"));
        assertFalse(menu.prefs.contains("level_challenge"));
        assertEquals(1, shadowOf(menu).getNextStartedActivity().getIntExtra("gameType", 0));
    }

    @Test
    public void infiniteMenuStartsAGameAndItsWarningClearsTheName() {
        menu.prefs.edit().putInt("score_infinite", 500).putString("currentName", "Ann").commit();
        click(R.id.btn_mainmenu_infinite);
        assertTrue(menu.findViewById(R.id.btn_infinite_continue).isEnabled());
        click(R.id.btn_infinite_play);
        assertNull(shadowOf(menu).getNextStartedActivity());
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(menu.prefs.contains("score_infinite"));
        assertFalse(menu.prefs.contains("currentName"));
        // The launch uses gameType 2 and mode infinite, with the same request code as challenge.
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(85, started.requestCode);
        assertEquals(2, started.intent.getIntExtra("gameType", 0));
        assertEquals("infinite", started.intent.getStringExtra("gameMode"));
    }

    @Test
    public void continueFollowsTheResultOfTheGame() {
        int[] modes = {R.id.btn_mainmenu_quick, R.id.btn_mainmenu_infinite};
        int[] plays = {R.id.btn_quick_play, R.id.btn_infinite_play};
        int[] continues = {R.id.btn_quick_continue, R.id.btn_infinite_continue};
        for (int m = 0; m < 2; m++) {
            click(modes[m]);
            click(plays[m]);
            Intent game = shadowOf(menu).getNextStartedActivity();
            // HasOldData true in the game's result enables Continue with its normal image; false
            // disables it again.
            shadowOf(menu).receiveResult(game, Activity.RESULT_OK, new Intent().putExtra("HasOldData", true));
            assertTrue(menu.findViewById(continues[m]).isEnabled());
            assertEquals(R.drawable.menu_continue_normal, image(continues[m]));
            click(continues[m]);
            game = shadowOf(menu).getNextStartedActivity();
            shadowOf(menu).receiveResult(game, Activity.RESULT_OK, new Intent().putExtra("HasOldData", false));
            assertFalse(menu.findViewById(continues[m]).isEnabled());
            // Back returns to the main menu before the next mode is tried.
            back();
        }
    }
}
