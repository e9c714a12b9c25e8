/*
 * Handles the quit dialog's buttons. After the optional click sound it always dismisses the
 * dialog, then either quits, opens this game's store page and quits, or opens the promoted app's
 * store page and stays open.
 */
package com.app.crystal;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gamefang.crystal.R;

final class QuitDialogListener implements View.OnClickListener
{
	private final Dialog dialog;
	private Mainmenu mainMenu;

	QuitDialogListener(Mainmenu menu, Dialog dialog)
	{
		mainMenu = menu;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v)
	{
    	if (mainMenu.soundOn)
    	{
    		mainMenu.soundPool.play(mainMenu.clickSoundId, mainMenu.volume,
    				mainMenu.volume, 1, 0, 1.0f);	 
    	}
    	
    	dialog.dismiss();
    	
    	switch (v.getId())
    	{
    		case R.id.btn_quit_yes:
    		{
    			mainMenu.finish();
    			break;
    		}
    		
    		case R.id.btn_quit_rate:
    		{        			
				try
	        	{
					Uri uri = Uri.parse("market://details?id=" + "com.obrinix.crystal");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// finish comes after startActivity, so if the store cannot be opened the
					// exception skips it and the game keeps running.
					mainMenu.startActivity(intent);
					mainMenu.finish();
					
	        	}
				catch (Exception e)
				{
					e.printStackTrace(); 
				}
            	break;
    		}
    		
    		case R.id.quit_popicon:
    		{
	    		try
	    		{
	    			// The package id comes from Mainmenu.popData, and this branch never finishes
	    			// the activity.
	    			Uri uri = Uri.parse("market://details?id=" + Mainmenu.popData.getId());
	    			System.out.println("Jumpppppppp to popularized app ..."+" " + "Uri:" +uri.toString());
	    			Intent it = new Intent(Intent.ACTION_VIEW, uri);
					mainMenu.startActivity(it);
	    		 }
	    		catch(Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    		 break;
    		 }
    	}
	}
}
