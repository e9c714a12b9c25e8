/*
 * When the dialog is cancelled, sets the result to RESULT_OK with "HasOldData" false. It does not
 * finish the activity, so the result takes effect when the activity later ends.
 */
package com.app.crystal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ResultCancelListener implements android.content.DialogInterface.OnCancelListener {
	private GameActivity activity;
	
	ResultCancelListener(GameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		Intent data = new Intent();
		data.putExtra("HasOldData", false);
		activity.setResult(Activity.RESULT_OK, data);
	}
}
