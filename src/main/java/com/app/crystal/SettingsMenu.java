/*
 * Builds the settings panel from its layout. It shows the music and vibrate checkboxes in the
 * current sound and vibrate state, and the last saved player name. Both checkboxes share one
 * SettingsCheckListener, and touch and click handling come from the settings listener classes.
 * refresh reloads the name from preferences each time it runs.
 */
package com.app.crystal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gamefang.crystal.R;

public final class SettingsMenu extends MenuView
{
	CheckBox musicCheck = null;
	CheckBox vibrateCheck = null;
	private ImageButton backButton = null;
	EditText nameEdit = null;
	long [] vibratePattern = {0, 100};

	public SettingsMenu(Context context)
	{
		super(context);
		
		rootView = (LinearLayout) inflater.inflate(R.layout.settings_menu, null);
		fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.fading_anim);
		
		musicCheck = (CheckBox) rootView.findViewById(R.id.check_music);
		vibrateCheck = (CheckBox) rootView.findViewById(R.id.check_vibrate);
		nameEdit =(EditText) rootView.findViewById(R.id.setting_edit);
		// getString returns null when LastName was never saved, which leaves the field empty.
		nameEdit.setText(activity.prefs.getString("LastName", null));
		
    	if (activity.soundOn)
    	{
			// Every label is padded to eleven characters in both ON and OFF states.
			musicCheck.setText("Music ON   ");
    		musicCheck.setTextColor(Color.GREEN);
    		musicCheck.setChecked(true);
    	}
    	else
    	{
    		musicCheck.setText("Music OFF  ");
    		musicCheck.setTextColor(Color.RED);
    		musicCheck.setChecked(false);
    	}

    	if (activity.vibrateOn)
    	{
			vibrateCheck.setText("Vibrate ON ");
    		vibrateCheck.setTextColor(Color.GREEN );
    		vibrateCheck.setChecked(true);	
    	}
    	else
    	{
    		vibrateCheck.setText("Vibrate OFF");
    		vibrateCheck.setTextColor(Color.RED);
    		vibrateCheck.setChecked(false);
    	}
    	
		 // The initial states are set before this listener is attached, so the setChecked calls
		 // above trigger no change callback.
		 SettingsCheckListener cListener=new SettingsCheckListener(this);

    	musicCheck.setOnCheckedChangeListener(cListener);
    	vibrateCheck.setOnCheckedChangeListener(cListener);
    	
		this.touchListener = new SettingsTouchListener(this);
		this.clickListener = new SettingsBackListener(this);
		
		this.backButton = this.findButton(R.id.btn_settings_back);

		// ready is set only after every view and listener is wired.
		ready = true;
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode,
	        Intent data)
	{
	}

	@Override
	protected final boolean refresh()
	{
		nameEdit.setText(activity.prefs.getString("LastName", null) );
		nameEdit.clearFocus();	
		return true;
	}
}
