/*
 * Closes the dialog it is attached to and finishes the activity on any key event, whether back or
 * not and on both press and release. It returns false, so the event is not consumed.
 */
package com.app.crystal;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements android.content.DialogInterface.OnKeyListener {
	private GameActivity activity;
	
	BackKeyListener(GameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		dialog.dismiss();
		activity.finish();
		return false;
	}
}
