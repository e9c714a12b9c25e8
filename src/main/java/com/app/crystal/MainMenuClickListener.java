/*
 * Handles clicks on the main menu buttons. It plays the click sound when sound is on, then opens
 * the matching menu through the menu stack or finishes the activity on quit.
 */
package com.app.crystal;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.gamefang.crystal.R;

final class MainMenuClickListener implements View.OnClickListener
{
	private MainMenuView menu = null;
	MainMenuClickListener(MainMenuView menu)
	{
		this.menu = menu;
	}
	
	public final void onClick(View v)
	{
		// The sound plays before the switch, so it sounds for every click, including unknown ids.
		if(menu.activity.soundOn)
		{
			menu.activity.soundPool.play(menu.activity.clickSoundId, menu.activity.volume, menu.activity.volume, 1, 0, 1.0f);
		}

		switch(v.getId())
		{
			case R.id.btn_mainmenu_quick:
				// open pushes the main menu on the stack only if the target shows, so goBack can
				// return here.
				this.menu.open(this.menu.activity.challengeMenu);
				break;
			case R.id.btn_mainmenu_infinite:
				this.menu.open(this.menu.activity.infiniteMenu);
				break;
			case R.id.btn_mainmenu_players:
				this.menu.open(this.menu.activity.helpMenu);
				break;
			case R.id.btn_mainmenu_settings:
				this.menu.open(this.menu.activity.settingsMenu);
				break;
			case R.id.btn_mainmenu_quit:
				Toast.makeText(this.menu.activity, "Main Menu Quit Button", Toast.LENGTH_SHORT).show();
				Log.i("MenuBase", "Main Menu Quit Button");
				this.menu.activity.finish();
				break;
		}
	}
}
