/*
 * Handles the settings back button. It plays a click when sound is on, saves a changed non-empty
 * name to preferences, and then leaves the settings screen.
 */
package com.app.crystal;

import android.view.View;

import com.gamefang.crystal.R;

final class SettingsBackListener implements View.OnClickListener {
	private SettingsMenu settings;
	
	SettingsBackListener(SettingsMenu settings) {
		this.settings = settings;
	}
	
	@Override
	public final void onClick(View v) {
		if (settings.activity.soundOn) {
			// Play click sound
			settings.activity.soundPool.play(
					settings.activity.clickSoundId, 
					settings.activity.volume, settings.activity.volume, 1, 0, 1f);
		}

		switch (v.getId()) {
		case R.id.btn_settings_back:
			// Saves only a non-empty name that differs from the stored "currentName" or when none
			// is stored yet.
			if (settings.nameEdit.getText().toString() != null 
					&& !settings.nameEdit.getText().toString().equals("") 
					&&  (!settings.nameEdit.getText().toString().equals(settings.activity.prefs.getString("currentName", null)) || !settings.activity.prefs.contains("currentName")) ) {

				String newName = settings.nameEdit.getText().toString();

				// Longer names keep their first 12 characters. For example, 15 characters become
				// 12. Exactly 12 stays unchanged.
				if (newName.length() >= 12) {
					newName = newName.substring(0, 12);
				}

				// A new name marks both modes' scores for upload.
				settings.activity.prefs.edit()
						.putBoolean("needUpLoad_challenge", true)
						.putBoolean("needUpLoad_infinite", true)
						.putString("currentName", newName)
						.putString("LastName", newName)
						.commit();
			}

			// Runs whether or not the name was saved.
			settings.goBack();
			break;
		}
	}
}
