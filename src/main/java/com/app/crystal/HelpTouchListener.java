/*
 * Swaps help-panel button images while a touch is held, passing false to setButtonImage on press
 * and true on release.
 */
package com.app.crystal;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class HelpTouchListener implements View.OnTouchListener
{
	private HelpMenuView panel;

	HelpTouchListener(HelpMenuView panel)
	{
		this.panel = panel;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		switch  (event.getAction())
		{
		case MotionEvent.ACTION_DOWN: 
			{
				HelpMenuView.setButtonImage((ImageButton) v, false);
				break;
			}
			
	    case MotionEvent.ACTION_UP:
	    	{
	    		HelpMenuView.setButtonImage((ImageButton) v, true);
	    		break;
	    	}
		}
		
		// Returning false leaves the event unconsumed, so the button's click listener still fires.
		return false;
	}
}
