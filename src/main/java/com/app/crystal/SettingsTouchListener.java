/*
 * Shows the pressed image on touch down and the normal image on touch up through
 * SettingsMenu.setButtonImage. It returns false so click handling still runs, and it must be
 * attached only to ImageButtons because of the cast.
 */
package com.app.crystal;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class SettingsTouchListener implements View.OnTouchListener {
	private SettingsMenu settings;
	
	SettingsTouchListener(SettingsMenu settings) {
		this.settings = settings;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			SettingsMenu.setButtonImage((ImageButton) v, false);
			break;
		case MotionEvent.ACTION_UP:
			SettingsMenu.setButtonImage((ImageButton) v, true);
			break;
		default:
			break;
		}
		return false;
	}
}
