/*
 * Swaps a main menu button's image between its pressed and normal drawable as a finger goes down
 * and up.
 */
package com.app.crystal;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class MainMenuTouchListener implements View.OnTouchListener
{
	private MainMenuView menu = null;

	MainMenuTouchListener(MainMenuView menu)
	{
		this.menu = menu;
	}
	
	public final boolean onTouch(View v, MotionEvent ev)
	{
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			MainMenuView.setButtonImage((ImageButton) v, false); // press down.
			break;
		case MotionEvent.ACTION_UP:
			MainMenuView.setButtonImage((ImageButton) v, true); // release up.
			break;
		}
		// Returning false lets the button go on to handle the event, so its click listener still
		// fires.
		return false;
	}
}
