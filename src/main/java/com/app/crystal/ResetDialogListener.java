/*
 * Handles the confirm dialog for resetting infinite mode. The positive button removes the saved
 * infinite score, level and current name from preferences, then launches a fresh infinite game.
 * Both buttons dismiss the dialog.
 */
package com.app.crystal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

final class ResetDialogListener implements DialogInterface.OnClickListener
{
	private final AlertDialog dialog;
	private InfiniteMenu modePanel;

	ResetDialogListener(InfiniteMenu panel, AlertDialog dialog)
	{
		this.modePanel = panel;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (modePanel.activity.soundOn)
		{
    		modePanel.activity.soundPool.play(modePanel.activity.clickSoundId,
    				modePanel.activity.volume,
    				modePanel.activity.volume, 1, 0, 1.0f);     		
    	}
		
		switch (which)
		{
			case AlertDialog.BUTTON_POSITIVE:
			{
				SharedPreferences.Editor editor = modePanel.activity.prefs.edit();
				editor.remove("score_infinite");
				editor.remove("level_infinite");
				editor.remove("currentName");
				// commit writes the removals synchronously, before the game activity is launched.
				editor.commit();
				
				Intent intent = new Intent();

				intent.putExtra("gameType", 2);
				intent.putExtra("gameMode", "infinite");
				intent.setClass(this.modePanel.activity, GameActivity.class);
				
				this.modePanel.activity.startActivityForResult(intent, this.modePanel.activity.menuRequestCode);
				
				// falls through to dismiss the dialog
			}
			
			case AlertDialog.BUTTON_NEGATIVE:
			{
				// Reached by the negative button and by fall-through from the positive one; other
				// button values do nothing.
				this.dialog.dismiss();
				
				break;
			}
		}
	}
}
