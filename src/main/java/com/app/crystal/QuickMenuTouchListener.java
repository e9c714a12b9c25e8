/*
 * Swaps a quick-menu button's image while it is held: down sets one image and up the other,
 * through QuickMenuView.setButtonImage. Only ImageButtons may carry this listener, as the view is
 * cast.
 */
package com.app.crystal;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class QuickMenuTouchListener implements View.OnTouchListener {
	private QuickMenuView menu;
	
	QuickMenuTouchListener(QuickMenuView menu) {
		this.menu = menu;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			QuickMenuView.setButtonImage((ImageButton) v, false);
			break;
		case MotionEvent.ACTION_UP:
			QuickMenuView.setButtonImage((ImageButton) v, true);
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}
}
