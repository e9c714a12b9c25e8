/*
 * Menu for infinite mode whose continue button is enabled only when saved infinite progress
 * exists. refresh checks the "score_infinite" preference key, and onActivityResult applies the
 * HasOldData extra that a finished game returns. Both paths set the button image and enabled state
 * together, so they stay in step.
 */
package com.app.crystal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gamefang.crystal.R;

public final class InfiniteMenu extends MenuView {
	private ImageButton playButton = null;
	private ImageButton continueButton = null;
	private ImageButton scoreButton = null;
	private ImageButton backButton = null;
	private int menuColor = 0; 
	/**
	 * Whether saved progress exists; updated by both refresh and onActivityResult.
	 */
	boolean hasOldData = false ;
	
	public InfiniteMenu(Context context) {
		super(context);

		rootView = (LinearLayout) inflater.inflate(R.layout.infinite_menu, null);
		
		fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.fading_anim);
		
		menuColor = activity.getResources().getColor(R.color.menulist_color);
		
        touchListener = new ModeTouchListener(this);
        clickListener = new ModeClickListener(this);
        
        playButton = findButton(R.id.btn_infinite_play);
        continueButton = findButton(R.id.btn_infinite_continue);
        scoreButton = findButton(R.id.btn_infinite_score);
        backButton = findButton(R.id.btn_infinite_back);
        
		// Set last, once the layout, listeners and all four buttons are in place.
		ready = true;
	}

	/** 提示之前的进度将被清除 */
	static void showClearWarning(InfiniteMenu menu) {
		AlertDialog dialog = new AlertDialog.Builder(menu.activity).create();
		// Yes and No share one listener, which also receives the dialog.
		ResetDialogListener listener = new ResetDialogListener(menu, dialog);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", listener);
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", listener);
		dialog.setTitle("WARNING");
		dialog.setMessage("The previous progress will be cleared, are you sure to continue?");
		dialog.show();
	}
	
	@Override
	protected final boolean refresh() {
		// The key's presence, not its value, decides, so a saved score of 0 still enables
		// continue.
		hasOldData = activity.prefs.contains("score_infinite") ;
		if (hasOldData) {
			continueButton.setImageResource(R.drawable.menu_continue_normal);
			continueButton.setEnabled(true);
		} else {
			continueButton.setImageResource(R.drawable.menu_continue_disable);
			continueButton.setEnabled(false);
		}
		return true;
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, a non-OK result or no data leave the button
		// unchanged.
		if (requestCode == activity.menuRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					hasOldData = data.getBooleanExtra("HasOldData", false) ;
					if (hasOldData) {
						continueButton.setImageResource(R.drawable.menu_continue_normal);
						continueButton.setEnabled(true);
					} else {
						continueButton.setImageResource(R.drawable.menu_continue_disable);
						continueButton.setEnabled(false);
					}
					postInvalidate();
				}
			}
		}
	}
}
