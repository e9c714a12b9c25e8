/*
 * Launches the app through Start, turns menu clicks into a built GameActivity, and reaches private
 * state for the tests. idleUntil pairs Robolectric's main looper with real sleeps. The game loop
 * runs on its own thread, while the UI work it posts waits on the looper.
 */
package com.app.crystal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.app.crystal.host.Start;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/** What the tests share: the launch from the launcher, the looper idled while the app's threads run, taps and fields. */
final class Host {
    static Mainmenu launch() throws Exception {
        return (Mainmenu) Start.launch();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Idles the main looper, as time passes, until the condition holds (10 s at most). */
    static void idleUntil(Condition condition) throws Exception {
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            // idleFor runs posted UI work as the looper clock moves 20 ms. The sleep gives the
            // game thread real time, which the looper clock alone does not.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A last idle flushes work posted in the round that met the condition. The check after it
        // fails the test on timeout.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.holds());
    }

    /** Opens a mode's menu, presses New game and starts the game that the menu asked for. */
    static ActivityController<GameActivity> startGame(Mainmenu menu, int modeButton, int playButton) throws Exception {
        menu.findViewById(modeButton).performClick();
        menu.findViewById(playButton).performClick();
        // Robolectric records the activity rather than starting it, so the intent the menu sent is
        // built into a GameActivity with setup().
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        GameSurfaceView view = game.get().surfaceView;
        idleUntil(() -> view.playing);
        return game;
    }

    static void tap(GameSurfaceView view, int index) {
        // This is half the horizontal step between cells 0 and 1. Added to both coordinates of a
        // cell's position, it aims at the cell's centre, assuming square cells.
        int half = (GameSurfaceView.cellPositions[1][0] - GameSurfaceView.cellPositions[0][0]) / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                GameSurfaceView.cellPositions[index][0] + half, GameSurfaceView.cellPositions[index][1] + half, 0));
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        // The first declared method with that name and argument count is invoked. Overloads with
        // equal counts are not told apart, and int arguments arrive boxed.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField looks only at the object's own class, so fields declared in a
        // superclass are not found.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
