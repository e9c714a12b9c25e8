/*
 * Validates and saves the player name typed into the submit dialog. Empty input or more than 12
 * characters shows a toast and leaves the dialog open. Otherwise it stores the name, marks the
 * current mode's score for upload, hides the keyboard, dismisses the dialog, and finishes the
 * activity if needSubmit is set.
 */
package com.app.crystal;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

final class NameConfirmListener implements View.OnClickListener {
	private GameActivity activity;
	private final EditText nameField;
	private final AlertDialog dialog;
	
	NameConfirmListener(GameActivity activity, EditText nameField, AlertDialog submitDialog) {
		this.activity = activity;
		this.nameField = nameField;
		dialog = submitDialog;
	}
	
	@Override
	public final void onClick(View v) {
		if (nameField.getText().toString() == null || nameField.getText().toString().equals("")) {
			Toast.makeText(activity, "Please enter your name.", Toast.LENGTH_SHORT).show();
		} else if (nameField.getText().toString().length() > 12) {
			Toast.makeText(activity, "Please make your name less then 12 words.", Toast.LENGTH_SHORT).show();
		} else {
			// The same name is written to both "currentName" and "LastName" in one commit.
			activity.prefs.edit()
					.putString("currentName", nameField.getText().toString())
					.putString("LastName", nameField.getText().toString())
					.putBoolean("needUpLoad_" + activity.gameMode, true).commit();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// This toggles the soft keyboard, which hides it while it is showing.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			dialog.dismiss();
			if (activity.needSubmit) activity.finish();
		}
	}
}
