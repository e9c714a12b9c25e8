/*
 * Dispatches presses on the challenge menu's buttons by view id. Back goes through
 * QuickMenuView.goBack. Play and Continue launch GameActivity for a result with gameType 1 and
 * mode "challenge". Score opens the scores menu. An id not listed falls out of the switch after
 * the sound.
 */
package com.app.crystal;

import android.content.Intent;
import android.view.View;

import com.gamefang.crystal.R;

/**
 * Handles the quick-menu buttons. Every press plays the click sound first, but only when sound is
 * enabled.
 */
final class QuickMenuClickListener implements View.OnClickListener {
	private QuickMenuView menu;
	
	QuickMenuClickListener(QuickMenuView menu) {
		this.menu = menu;
	}
	
	@Override
	public final void onClick(View v) {
		if (menu.activity.soundOn) {
			// play click sound
			menu.activity.soundPool.play(
					menu.activity.clickSoundId, 
					menu.activity.volume, menu.activity.volume, 1, 0, 1f);
		}
			
		switch (v.getId()) {
		case R.id.btn_quick_back:
			menu.goBack();
			break;
		case R.id.btn_quick_play:
			// With saved progress a warning asks before it is cleared. Otherwise a fresh challenge game
			// starts.
			if (menu.hasOldData) {
				menu.showNewGameDialog();
			} else {
				// These are the same extras NewGameDialogListener sends, so GameActivity gets the
				// same request whichever path starts the game.
				Intent intent = new Intent();
				intent.putExtra("gameType", 1);
				intent.putExtra("gameMode", "challenge");
				intent.setClass(menu.activity, GameActivity.class);
				// menuRequestCode identifies this launch in the activity's result callback.
				menu.activity.startActivityForResult(intent, menu.activity.menuRequestCode);
			}
			break;
		// Continue launches the challenge game the same way play does without old data; the game
		// resumes the saved score and level.
		case R.id.btn_quick_continue:
			Intent intent = new Intent();
			intent.putExtra("gameType", 1);
			intent.putExtra("gameMode", "challenge");
			intent.setClass(menu.activity, GameActivity.class);
			menu.activity.startActivityForResult(intent, menu.activity.menuRequestCode);
			break;
		case R.id.btn_quick_score:
			// This is set before open, so the value is already in place when the scores menu
			// opens.
			menu.activity.selectedMode = 1;
			menu.open(menu.activity.scoresMenu);
			break;
		}
	}
}
