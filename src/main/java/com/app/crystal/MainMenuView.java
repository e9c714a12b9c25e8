/*
 * Builds the main menu from its layout and wires five buttons to shared touch and click listeners.
 * It holds no data, so refresh does nothing.
 */
package com.app.crystal;

import android.content.Context;
import android.content.Intent;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gamefang.crystal.R;

public final class MainMenuView extends MenuView
{

	private final String logTag = "MenuBase";
	private ImageButton quickButton = null;
	private ImageButton infiniteButton = null;
	private ImageButton playersButton = null;
	private ImageButton settingsButton = null;
	private ImageButton quitButton = null;

	public MainMenuView(Context context)
	{
		super(context);

		this.rootView = (LinearLayout)inflater.inflate(R.layout.main_menu, null);
		this.fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.fading_anim);

		// Set before any findButton call, since findButton returns null while either listener is
		// missing.
		this.touchListener = new MainMenuTouchListener(this);
		this.clickListener = new MainMenuClickListener(this);

		this.quickButton = findButton(R.id.btn_mainmenu_quick);
		this.infiniteButton = findButton(R.id.btn_mainmenu_infinite);
		this.playersButton = findButton(R.id.btn_mainmenu_players);
		this.settingsButton = findButton(R.id.btn_mainmenu_settings);
		this.quitButton = findButton(R.id.btn_mainmenu_quit);

		this.ready = true;
	}

	/**
	 * Nothing to reload; show still swaps the layout in and runs the fade.
	 */
	@Override
	protected final boolean refresh(){return true;}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data){}
}
