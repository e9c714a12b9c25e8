/*
 * Swaps infinite-menu button images during a touch, passing false to setButtonImage on press and
 * true on release. Every view it is attached to must be an ImageButton because of the cast.
 */
package com.app.crystal;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class ModeTouchListener implements View.OnTouchListener
{
	private InfiniteMenu modePanel;

	ModeTouchListener(InfiniteMenu panel)
	{
		this.modePanel = panel;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		switch  (event.getAction())
		{
		case MotionEvent.ACTION_DOWN: 
			{
				InfiniteMenu.setButtonImage((ImageButton) v, false);
				break;
			}
			
	    case MotionEvent.ACTION_UP:
	    	{
	    		InfiniteMenu.setButtonImage((ImageButton) v, true);
	    		break;
	    	}
		}
		
		return false;
	}
}
