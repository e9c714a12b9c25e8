/*
 * Shows pressed and normal images for the quit dialog's yes, rate and no buttons, choosing the
 * drawable by view id on ACTION_DOWN and ACTION_UP. Views with other ids are left unchanged.
 */
package com.app.crystal;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.gamefang.crystal.R;

final class QuitTouchListener implements View.OnTouchListener
{
	private Mainmenu mainMenu;

	QuitTouchListener(Mainmenu menu)
	{
		mainMenu = menu;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		final int action = event.getAction();
		
		// Only ACTION_DOWN and ACTION_UP change the image; moves and other actions leave the
		// current one in place.
		if (action == MotionEvent.ACTION_DOWN)
		{
			switch (v.getId())
			{
				case R.id.btn_quit_yes:
				{
					((ImageButton )v).setImageResource(R.drawable.btn_yes_pressed);
					break;
				}
				
				case R.id.btn_quit_rate:
				{
					((ImageButton )v).setImageResource(R.drawable.btn_rate_pressed);
					break;
				}
				
				case R.id.btn_quit_no:
				{
					((ImageButton )v).setImageResource(R.drawable.btn_no_pressed);
					break;
				}
			
			}
		}
		else if(action == MotionEvent.ACTION_UP)
		{
			switch (v.getId())
			{
				case R.id.btn_quit_yes:
				{
					((ImageButton )v).setImageResource(R.drawable.btn_yes_normal);
					break;
				}
				
				case R.id.btn_quit_rate:
				{
					((ImageButton )v).setImageResource(R.drawable.btn_rate_normal);
					break;
				}
				
				case R.id.btn_quit_no:
				{
					((ImageButton )v).setImageResource(R.drawable.btn_no_normal);
					break;
				}
			
			}
		}
		
		// Returns false so the touch is not consumed and the button's click listener still
		// receives it.
		return false;
	}
}
