package com.app.crystal;

import android.view.View;

import com.gamefang.crystal.R;

final class PauseClickListener implements View.OnClickListener {
	private GameActivity activity;
	
	PauseClickListener(GameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// While the surface is neither busy nor showing level-up, taps toggle showAd as the paused
		// state. playing is cleared while paused. Other states ignore the tap.
		if (!activity.surfaceView.falling && !activity.surfaceView.showAd && !activity.surfaceView.showLevelUp) {
			activity.surfaceView.showAd = true;
			activity.surfaceView.playing = false;
			activity.pauseButton.setImageResource(R.drawable.play_normal);
		} else if (!activity.surfaceView.falling && activity.surfaceView.showAd && !activity.surfaceView.showLevelUp) {
			activity.surfaceView.showAd = false;
			activity.surfaceView.playing = true;
			activity.pauseButton.setImageResource(R.drawable.pause_normal);
		}
	}
}
