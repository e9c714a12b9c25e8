/*
 * Ends the game screen from the exit dialog by returning RESULT_OK with "HasOldData" set to false,
 * then dismissing that dialog and finishing the activity.
 */
package com.app.crystal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

final class ExitClickListener implements View.OnClickListener {
	private GameActivity activity;
	private final Dialog dialog;
	
	ExitClickListener(GameActivity activity, Dialog exitDialog) {
		this.activity = activity;
		dialog = exitDialog;
	}
	
	@Override
	public final void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("HasOldData", false);
		// The result is set before finish() so that the caller receives it.
		activity.setResult(Activity.RESULT_OK, data);
		dialog.dismiss();
		activity.finish();
	}
}
