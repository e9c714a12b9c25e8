/*
 * The challenge mode menu: play, continue, scores and back buttons, plus a confirmation dialog
 * before a new game replaces saved progress. refresh enables the continue button only when a saved
 * challenge score exists in the activity's preferences. onActivityResult applies the same enable
 * or disable from a HasOldData flag returned by the game.
 */
package com.app.crystal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gamefang.crystal.R;

public final class QuickMenuView extends MenuView
{
	private ImageButton playButton = null;
	private ImageButton scoreButton = null;
	private ImageButton backButton = null;

	private ImageButton continueButton = null;

	private int menuColor = 0;
	/**
	 * Mirrors the continue button's state; refresh and onActivityResult both rewrite it.
	 */
	boolean hasOldData = false;
	
	public QuickMenuView(Context context)
	{
		super(context);
		this.rootView = (LinearLayout)inflater.inflate(R.layout.quick_menu, null);
		this.fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.fading_anim);
		this.menuColor = this.activity.getResources().getColor(R.color.menulist_color);

		this.touchListener = new QuickMenuTouchListener(this);
		this.clickListener = new QuickMenuClickListener(this);

		playButton = findButton(R.id.btn_quick_play);
		continueButton=findButton(R.id.btn_quick_continue);
		scoreButton = findButton(R.id.btn_quick_score);
		backButton = findButton(R.id.btn_quick_back);
	}

	// Ask the user before the saved challenge progress is cleared.
	final void showNewGameDialog()
	{
		AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
		// One listener object serves both buttons and receives the dialog so it can act on it.
		NewGameDialogListener listener = new NewGameDialogListener(this, dialog);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", listener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", listener);
		dialog.setTitle("WARNING");
		dialog.setMessage("The previous progress will be cleared, are you sure to continue?");
		dialog.show();
	}

	@Override
	protected final boolean refresh()
	{
		// Only the presence of the key counts; a stored score of 0 still enables continue.
		hasOldData = this.activity.prefs.contains("score_challenge");
		if(hasOldData)
		{
			this.continueButton.setImageResource(R.drawable.menu_continue_normal);
			this.continueButton.setEnabled(true);
		}
		else
		{
			this.continueButton.setImageResource(R.drawable.menu_continue_disable);
			this.continueButton.setEnabled(false);
		}
		return true;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		System.out.println("QuickMenuView handle result.");
		// Results with another request code or not RESULT_OK leave the button as it was.
		if(requestCode==this.activity.menuRequestCode && resultCode == Activity.RESULT_OK)
		{
			if(data!=null)
			{
				// A missing extra reads as false and disables continue.
				hasOldData = data.getBooleanExtra("HasOldData", false);
				if(hasOldData)
				{
					System.out.println("Set Continue button enable!");
					this.continueButton.setImageResource(R.drawable.menu_continue_normal);
					this.continueButton.setEnabled(true);
				}
				else
				{
					System.out.println("Set Continue button disable!");
					this.continueButton.setImageResource(R.drawable.menu_continue_disable);
					this.continueButton.setEnabled(false);
				}
			}
		}
		// Runs for every result, whether or not it was handled.
		System.out.println("requestCode: "+requestCode+" resultCode:"+resultCode+"intent:"+(data!=null));
	}
}
