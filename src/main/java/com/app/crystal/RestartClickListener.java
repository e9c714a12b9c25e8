/*
 * Restarts play from the restart dialog. It zeroes level progress, deletes the mode's saved score
 * and level, resets the labels to "LV 1" and "0", restarts the surface, then dismisses the dialog.
 */
package com.app.crystal;

import android.app.Dialog;
import android.view.View;

final class RestartClickListener implements View.OnClickListener {
	private GameActivity activity;
	private final Dialog dialog;
	
	RestartClickListener(GameActivity activity, Dialog restartDialog) {
		this.activity = activity;
		dialog = restartDialog;
	}
	
	@Override
	public final void onClick(View v) {
		activity.levelProgress = 0;
		GameActivity.progressBar.setProgress(0);
		activity.prefs.edit().remove("score_" + activity.gameMode).remove("level_" + activity.gameMode).commit();
		activity.leftButton.setText("LV 1");
		activity.rightButton.setText("0");
		activity.surfaceView.restart();
		dialog.dismiss();
	}
}
