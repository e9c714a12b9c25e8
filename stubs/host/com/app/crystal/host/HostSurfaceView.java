// The host's part of SurfaceView, which Android does and Robolectric leaves out: the holder hands
// the game loop a canvas on a new bitmap of the view's size each frame, and the surface is created
// (surfaceCreated and surfaceChanged on the holder's callbacks) once the view is laid out, as
// Android does.
package com.app.crystal.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void onAttachedToWindow() {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() > 0) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    createSurface();
                }
            }
        });
    }

    /** Creates the surface again, as Android does when the window shows after a stop. */
    public void createSurface() {
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
    }

    private final class Holder extends FakeSurfaceHolder {
        // A new bitmap each frame: Robolectric's legacy bitmap keeps a record of every draw onto it.
        @Override
        public Canvas lockCanvas() {
            return new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        }

        /**
         * This is empty, so every drawn frame is dropped, unlike Android, where it posts the
         * canvas's contents to the surface for display.
         */
        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }
}
