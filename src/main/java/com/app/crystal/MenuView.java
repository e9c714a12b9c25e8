/*
 * Base for the game's menu screens, which share one container layout and one back stack owned by
 * the activity. A subclass inflates rootView, sets its listeners, then looks up buttons with
 * findButton. open shows another menu and pushes the current one; goBack pops and shows the
 * previous one. show calls refresh, swaps rootView into the container, runs the fade and records
 * itself as the activity's current menu.
 */
package com.app.crystal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gamefang.crystal.R;

import java.util.Stack;

/*
 * Base class of all menu view.
 */
public abstract class MenuView extends View
{
	protected Mainmenu activity = null;
	private SharedPreferences prefs = null;

	/**
	 * The same stack object as the activity's menuStack, so every menu pushes to and pops from one
	 * shared history.
	 */
	private Stack stack = null;
	protected LayoutInflater inflater = null;
	protected boolean ready = false;

	private LinearLayout container = null;

	// The layout that inflated from resource.
	protected LinearLayout rootView = null;

	// Button's UI change, and action work when user click it. 
	protected View.OnClickListener clickListener = null;
	protected View.OnTouchListener touchListener = null;
	protected Animation fadeAnimation = null;

	public MenuView(Context context)
	{
		super(context);
		this.activity = (Mainmenu)context;
		this.inflater = this.activity.inflater;
		this.container = (LinearLayout)this.activity.findViewById(R.id.layout_parent);
		prefs = this.activity.getSharedPreferences(context.getString(R.string.settings_tag), Context.MODE_PRIVATE);
		this.stack = this.activity.menuStack;
	}

	// find a button with specify id. assign UI event listener.
	protected final ImageButton findButton(int id)
	{
		ImageButton btn = null;
		// Returns null without searching unless both listeners and rootView are already set.
		if(this.clickListener!=null && this.touchListener!=null && this.rootView!=null)
		{
			btn = (ImageButton)this.rootView.findViewById(id);
			btn.setOnClickListener(this.clickListener);
			btn.setOnTouchListener(this.touchListener);
		}
		return btn;
	}

	/*
	 * Go back to previous menu.
	 * return false if goback call fail.
	 */
	protected final boolean goBack()
	{
		// An empty stack shows a "Quit" toast and returns false; leaving the activity is up to the
		// caller.
		if(stack == null){return false;}
		if(stack.isEmpty())
		{
		    Toast.makeText(activity, "Quit", Toast.LENGTH_SHORT).show();
			return false;
		}

		// The menu is popped before show, so it leaves the stack even if show then returns false.
		MenuView m = (MenuView)stack.pop();
		return m.show();
	}

	/*
	 * Open another already created menu.
	 */
	protected final boolean open(MenuView m)
	{
		if(this.stack == null){return false;}
		// This menu is pushed only after m shows, so a failed show leaves the stack unchanged.
		if(m.show())
		{
			this.stack.push(this);
			return true;
		}
		return false;
	}

	/*
	 *  Show the menu with an animation.
	 */
	public final boolean show()
	{
		if(this.rootView == null){return false;}
		// refresh runs before the layout is attached; its boolean result is ignored.
		this.refresh();
		// Clearing first keeps exactly one menu layout in the container.
		this.container.removeAllViews();
		this.container.addView(this.rootView);
		this.container.requestLayout();
		if(fadeAnimation != null)
		{
			this.rootView.startAnimation(fadeAnimation);
		}
		// Set on every successful show, including one reached through goBack.
		activity.currentMenu = this;
		return true;
	}

	// Refresh UI/data every time before show menu. 
	protected abstract boolean refresh();
	
	/**
	 * up true selects the normal drawable and false the pressed one; ids not listed leave the
	 * image unchanged.
	 */
	protected static void setButtonImage(ImageButton btn, boolean up)
	{
		if(btn == null){return;}
		int id = btn.getId();
		if(up)
		{
			switch(id)
			{
			case R.id.btn_mainmenu_infinite:btn.setImageResource(R.drawable.menu_infinite_normal);break;
			case R.id.btn_mainmenu_quick:btn.setImageResource(R.drawable.menu_challenge_normal);break;
			case R.id.btn_mainmenu_players:btn.setImageResource(R.drawable.menu_help_normal);break;
			case R.id.btn_mainmenu_settings:btn.setImageResource(R.drawable.menu_settings_normal);break;
			case R.id.btn_mainmenu_quit:btn.setImageResource(R.drawable.menu_quit_normal);break;
			case R.id.btn_infinite_play:btn.setImageResource(R.drawable.menu_newgame_normal);break;
			case R.id.btn_infinite_continue:btn.setImageResource(R.drawable.menu_continue_normal);break;
			case R.id.btn_infinite_score:btn.setImageResource(R.drawable.menu_scores_normal);break;
			case R.id.btn_infinite_back:btn.setImageResource(R.drawable.menu_back_normal);break;
			case R.id.btn_quick_play:btn.setImageResource(R.drawable.menu_newgame_normal);break;
			case R.id.btn_quick_continue:btn.setImageResource(R.drawable.menu_continue_normal);break;
			case R.id.btn_quick_score:btn.setImageResource(R.drawable.menu_scores_normal);break;
			case R.id.btn_quick_back:btn.setImageResource(R.drawable.menu_back_normal);break;
			case R.id.btn_scores_top10:btn.setImageResource(R.drawable.btn_top10_normal);break;
			case R.id.btn_scores_findme:btn.setImageResource(R.drawable.btn_findme_normal);break;
			case R.id.btn_scores_back:btn.setImageResource(R.drawable.btn_back_normal);break;
			case R.id.btn_settings_back:btn.setImageResource(R.drawable.btn_ok_normal);break;
			case R.id.btn_help_back:btn.setImageResource(R.drawable.btn_back_normal);break;
			}
		}
		else
		{
			switch(id)
			{
			case R.id.btn_mainmenu_infinite:btn.setImageResource(R.drawable.menu_infinite_pressed);break;
			case R.id.btn_mainmenu_quick:btn.setImageResource(R.drawable.menu_challenge_pressed);break;
			case R.id.btn_mainmenu_players:btn.setImageResource(R.drawable.menu_help_pressed);break;
			case R.id.btn_mainmenu_settings:btn.setImageResource(R.drawable.menu_settings_pressed);break;
			case R.id.btn_mainmenu_quit:btn.setImageResource(R.drawable.menu_quit_pressed);break;
			case R.id.btn_infinite_play:btn.setImageResource(R.drawable.menu_newgame_pressed);break;
			case R.id.btn_infinite_continue:btn.setImageResource(R.drawable.menu_continue_pressed);break;
			case R.id.btn_infinite_score:btn.setImageResource(R.drawable.menu_scores_pressed);break;
			case R.id.btn_infinite_back:btn.setImageResource(R.drawable.menu_back_pressed);break;
			case R.id.btn_quick_play:btn.setImageResource(R.drawable.menu_newgame_pressed);break;
			case R.id.btn_quick_continue:btn.setImageResource(R.drawable.menu_continue_pressed);break;
			case R.id.btn_quick_score:btn.setImageResource(R.drawable.menu_scores_pressed);break;
			case R.id.btn_quick_back:btn.setImageResource(R.drawable.menu_back_pressed);break;
			case R.id.btn_scores_top10:btn.setImageResource(R.drawable.btn_top10_pressed);break;
			case R.id.btn_scores_findme:btn.setImageResource(R.drawable.btn_findme_pressed);break;
			case R.id.btn_scores_back:btn.setImageResource(R.drawable.btn_back_pressed);break;
			case R.id.btn_settings_back:btn.setImageResource(R.drawable.btn_ok_pressed);break;
			case R.id.btn_help_back:btn.setImageResource(R.drawable.btn_back_pressed);break;
			}
		}
	} // setButtonImage
	
	// Handle a known result from game or some other app.
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	
}
