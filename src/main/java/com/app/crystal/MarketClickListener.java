/*
 * Opens the store details page for the app id held in Mainmenu.popData through an ACTION_VIEW
 * intent.
 */
package com.app.crystal;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class MarketClickListener implements View.OnClickListener {
	private GameActivity activity;

	
	MarketClickListener(GameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		try {
			Uri uri = Uri.parse("market://details?id=" + Mainmenu.popData.getId());
			System.out.println("Jumpppppppp to popularized app ... Uri:" + uri.toString());
		    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		    activity.startActivity(goToMarket);
   		} catch(Exception e) {
   			e.printStackTrace();
   		}
	}
}
