/*
 * Handles clicks on the help panel: it plays the activity's click sound when sound is on, then
 * leaves the panel when the back button is pressed.
 */
package com.app.crystal;

import android.view.View;

import com.gamefang.crystal.R;

final class HelpBackListener implements View.OnClickListener
{
	private HelpMenuView panel;

	HelpBackListener(HelpMenuView panel)
	{
		this.panel = panel;
	}
	
	@Override
	public final void onClick(View v)
	{
		if (panel.activity.soundOn)
		{
    		panel.activity.soundPool.play(panel.activity.clickSoundId, panel.activity.volume,
    				panel.activity.volume, 1, 0, 1.0f);	 
    	}
		
		switch (v.getId())
		{
			case R.id.btn_help_back:		
				panel.goBack();
				break;
		 }
	}
}
