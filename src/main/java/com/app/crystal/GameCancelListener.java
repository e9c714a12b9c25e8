/*
 * On cancel, dismisses the submit dialog stored at construction rather than the dialog passed in.
 * It finishes the activity only when the activity's needSubmit flag is set.
 */
package com.app.crystal;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class GameCancelListener implements android.content.DialogInterface.OnCancelListener {
	private GameActivity activity;
	private final AlertDialog dialog;
	
	GameCancelListener(GameActivity activity, AlertDialog submitDialog) {
		this.activity = activity;
		dialog = submitDialog;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.dialog.dismiss();
		if (activity.needSubmit) activity.finish();
	}
}
