/*
 * Answers the warning shown before a new challenge game replaces saved progress. Either button
 * first plays the click sound if sound is on. The positive button removes the saved challenge
 * score and level, launches GameActivity in challenge mode for a result, then falls through to
 * dismiss. The negative button only dismisses.
 */
package com.app.crystal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

final class NewGameDialogListener implements DialogInterface.OnClickListener{
	
	/**
	 * This is the dialog that gets dismissed, not the one passed to onClick.
	 */
	private final AlertDialog dialog;
	private QuickMenuView menu;
	
	NewGameDialogListener(QuickMenuView menu, AlertDialog dialog)
	{
		this.menu = menu;
		this.dialog = dialog;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		if(this.menu.activity.soundOn)
		{
			menu.activity.soundPool.play(menu.activity.clickSoundId, menu.activity.volume, menu.activity.volume, 1, 0, 1.0f);
		}
		// Any other button value does nothing.
		switch(which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				// commit writes the removal before the game is launched.
				menu.activity.prefs.edit().remove("score_challenge").remove("level_challenge").commit();
				Intent it = new Intent();
				it.putExtra("gameType", 1);
				it.putExtra("gameMode", "challenge");
				it.setClass(menu.activity, GameActivity.class);
				// menuRequestCode is the one QuickMenuView.onActivityResult accepts.
				menu.activity.startActivityForResult(it, menu.activity.menuRequestCode);
				// falls through to dismiss the dialog
			case DialogInterface.BUTTON_NEGATIVE:this.dialog.dismiss();
		}
	}
}
