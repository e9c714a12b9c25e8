// Starts the app the way Android does, in Robolectric: resolves the manifest's launcher intent,
// launches that activity with the rank server and promotion feed stand-ins on loopback, prints the
// views on screen and writes target/start.png. Run: mvn test -Dtest=Start
package com.app.crystal.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        Activity activity = launch();
        View root = activity.getWindow().getDecorView();
        System.out.println("Showing " + activity.getClass().getName() + ":");
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        show(root, new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start.png");
        server.stop();
    }

    /** Launches the activity that the manifest's launcher intent resolves to, as Android does. */
    public static Activity launch() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Prints each view the app names and draws each view where it stands in the window. */
    private static void show(View v, Canvas screen) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) {
            return;
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (v.getId() > 0 && v.getId() >>> 24 == 0x7f) {
            System.out.println("  " + v.getClass().getSimpleName() + " "
                    + v.getResources().getResourceEntryName(v.getId()) + " at " + at[0] + "," + at[1]);
        }
        Bitmap own = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        if (v instanceof ViewGroup) {
            if (v.getBackground() != null) {
                v.getBackground().draw(new Canvas(own));
            }
        } else {
            v.draw(new Canvas(own));
        }
        screen.drawBitmap(own, at[0], at[1], null);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                show(((ViewGroup) v).getChildAt(i), screen);
            }
        }
    }
}
