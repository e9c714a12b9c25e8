/*
 * Dispatches clicks in the infinite-mode menu. Each click first plays the click sound if enabled,
 * then continues or starts an infinite game, opens the score list, or goes back. Game launches use
 * startActivityForResult with the activity's menuRequestCode, so the result returns to that
 * activity.
 */
package com.app.crystal;

import android.content.Intent;
import android.view.View;

import com.gamefang.crystal.R;

final class ModeClickListener implements View.OnClickListener
{
	private InfiniteMenu modePanel;

	ModeClickListener(InfiniteMenu modePanel)
	{
		this.modePanel = modePanel;
	}
	
	@Override
	public final void onClick(View v)
	{
		if (this.modePanel.activity.soundOn)
		{
    		this.modePanel.activity.soundPool.play(
    				this.modePanel.activity.clickSoundId, 
    				this.modePanel.activity.volume,
    				this.modePanel.activity.volume, 1, 0, 1.0f);
    	}
		
		switch (v.getId())
		{
			case R.id.btn_infinite_continue:
			{
				Intent intent = new Intent();

				intent.putExtra("gameType", 2);
				intent.putExtra("gameMode", "infinite");
				intent.setClass(this.modePanel.activity, GameActivity.class);
				
				this.modePanel.activity.startActivityForResult(intent, this.modePanel.activity.menuRequestCode);
				break;
			}
			
			case R.id.btn_infinite_score:
			{
				// selectedMode is set before open, so it is already 2 when the scores menu opens.
				this.modePanel.activity.selectedMode = 2;
				this.modePanel.open(this.modePanel.activity.scoresMenu);
				break;
			}
			
			case R.id.btn_infinite_play:
			{
				// When old progress exists, no game starts here and showClearWarning is shown
				// instead.
				if (this.modePanel.hasOldData)
				{
					InfiniteMenu.showClearWarning(this.modePanel);
				}
				else
				{
					Intent intent = new Intent();
	
					intent.putExtra("gameType", 2);
					intent.putExtra("gameMode", "infinite");
					intent.setClass(this.modePanel.activity, GameActivity.class);
					
					this.modePanel.activity.startActivityForResult(intent, this.modePanel.activity.menuRequestCode);
				}
				
				break;
			}
			
			case R.id.btn_infinite_back:		
				this.modePanel.goBack();
				
				break;
		 }
	}
}
