/*
 * Reacts to screen broadcasts for the game activity. Screen-off marks the surface stopped and
 * initialized. Unlock resumes it only if the activity is not paused and the game is not over.
 */
package com.app.crystal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GameScreenReceiver extends BroadcastReceiver {
	private GameActivity activity;
	
	GameScreenReceiver(GameActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) && activity.surfaceView != null) {
			activity.surfaceView.stopped = true;
			activity.surfaceView.initialized = true;
		}
		
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			if (!activity.paused && activity.surfaceView != null) {
				if (!activity.surfaceView.gameOver) {
					activity.surfaceView.resume();
				}
			}
		}
	}
}
