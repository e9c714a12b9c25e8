/*
 * Applies the music and vibrate checkboxes. It updates each label and colour, and stores the new
 * state both on the activity and in preferences.
 */
package com.app.crystal;

import android.widget.CompoundButton;

import com.gamefang.crystal.R;

final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
	private SettingsMenu settings;
	
	SettingsCheckListener(SettingsMenu settings) {
		this.settings = settings;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.check_music:
			// The music toggle plays the click regardless of the current soundOn value.
			settings.activity.soundPool.play(
					settings.activity.clickSoundId, 
					settings.activity.volume, settings.activity.volume, 1, 0, 1f);

			if (isChecked) {
				// Every label is 11 characters long, padded with spaces.
				settings.musicCheck.setText("Music ON   ");
				settings.musicCheck.setTextColor(0xFF00FF00);
			} else {
				settings.musicCheck.setText("Music OFF  ");
				settings.musicCheck.setTextColor(0xFFFF0000);
			}
			// Setting the same checked state again does not fire the change listener a second
			// time.
			settings.musicCheck.setChecked(isChecked);
			settings.activity.soundOn = isChecked;
			settings.activity.prefs.edit().putBoolean("soundOn", isChecked).commit();
			break;
		case R.id.check_vibrate:
			// The vibrate toggle clicks only when sound is on.
			if (settings.activity.soundOn) {
				settings.activity.soundPool.play(
						settings.activity.clickSoundId, 
						settings.activity.volume, settings.activity.volume, 1, 0, 1f);
			}

			if (isChecked) {
				// Vibrates once with the settings pattern when turned on. An index of -1 means no
				// repeat.
				settings.activity.vibrator.vibrate(settings.vibratePattern, -1);
			}

			if (isChecked) {
				settings.vibrateCheck.setText("Vibrate ON ");
				settings.vibrateCheck.setTextColor(0xFF00FF00);
			} else {
				settings.vibrateCheck.setText("Vibrate OFF");
				settings.vibrateCheck.setTextColor(0xFFFF0000);
			}
			
			settings.vibrateCheck.setChecked(isChecked);
			settings.activity.vibrateOn = isChecked;
			settings.activity.prefs.edit().putBoolean("vibrateOn", isChecked).commit();
			break;
		}
	}
}
