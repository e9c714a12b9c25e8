/*
 * Shows the help screen, whose image background is an AnimationDrawable started through a pre-draw
 * listener. Each time the menu is shown, refresh stops that animation if it is still running and
 * sets shown; clearShown resets the flag.
 */
package com.app.crystal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gamefang.crystal.R;

public final class HelpMenuView extends MenuView
{
	private ImageButton backButton = null;
	AnimationDrawable helpAnimation = null;

	boolean shown = false;

	public HelpMenuView(Context context)
	{
		super(context);
		this.rootView = (LinearLayout)inflater.inflate(R.layout.help_menu, null);
		this.fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.fading_anim);

		ImageView iv = (ImageView)this.rootView.findViewById(R.id.help_docking);
		
		helpAnimation = (AnimationDrawable)iv.getBackground();
		// The listener receives this view so it can reach helpAnimation and shown.
		OnPreDrawListener ll = new AnimationStartListener(this);
		iv.getViewTreeObserver().addOnPreDrawListener(ll);
		
		this.touchListener = new HelpTouchListener(this);
		this.clickListener = new HelpBackListener(this);

		// Listeners must be assigned before this call, or findButton returns null.
		this.backButton = this.findButton(R.id.btn_help_back);

		this.ready = true;
	}

	final void clearShown()
	{
		shown = false;
	}

	@Override
	protected final boolean refresh()
	{
		// Stopping here means every new showing starts from a stopped animation.
		if(helpAnimation.isRunning())
		{
			System.out.println("animation is running, stop it.");
			helpAnimation.stop();
		}
		shown = true;
		return true;
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data){}
}
