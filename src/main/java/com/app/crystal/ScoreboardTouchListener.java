/*
 * Shows the pressed image on touch down and the normal image on touch up through
 * ScoresView.setButtonImage. It returns false so click handling still runs, and it must be
 * attached only to ImageButtons because of the cast.
 */
package com.app.crystal;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class ScoreboardTouchListener implements View.OnTouchListener {
	private ScoresView scoreboard;
	
	ScoreboardTouchListener(ScoresView scoreboard) {
		this.scoreboard = scoreboard;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ScoresView.setButtonImage((ImageButton) v, false);
			break;
		case MotionEvent.ACTION_UP:
			ScoresView.setButtonImage((ImageButton) v, true);
			break;
		default:
			break;
		}
		return false;
	}
}
