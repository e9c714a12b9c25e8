/*
 * Fills the scoreboard rows from ranking results or handles the outcome of a score submission. A
 * successful submit is followed by a fresh top-ten request.
 */
package com.app.crystal;

import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

final class RankResultListener implements ScoresLoadListener {
	private ScoresView scoreboard;
	
	RankResultListener(ScoresView scoreboard) {
		this.scoreboard = scoreboard;
	}
	
	@Override
	public final void onScoresLoaded(RankRequestType command, ArrayList result, ScoreResult status) {
		int total = result.size();
		// The progress dialog stays up after SUBMIT because the top-ten request below reuses it.
		if (scoreboard.progressDialog != null && command != RankRequestType.SUBMIT) {
			scoreboard.progressDialog.dismiss();
		}

		if (command == RankRequestType.SUBMIT) {
			// OK or BLOCK_BY_THRESHOLD clears the upload flag. Mode 2 maps to "infinite" and any
			// other mode to "challenge". Other statuses leave the flag set.
			if (status == ScoreResult.OK || status == ScoreResult.BLOCK_BY_THRESHOLD) {
				if (scoreboard.activity.selectedMode == 2) {
					scoreboard.activity.prefs.edit().putBoolean("needUpLoad_infinite", false).commit();
				} else {
					scoreboard.activity.prefs.edit().putBoolean("needUpLoad_challenge", false).commit();
				}
			} else {
				Toast.makeText(scoreboard.activity, "Submit score fail !", Toast.LENGTH_SHORT).show();
			}

			// The old loader stops reporting and is replaced by a new RankFetcher with the same
			// game id, name and best score. The dialog is shown only if the request started.
			scoreboard.loader.clearListener();
			scoreboard.loader = new RankFetcher(scoreboard.activity, scoreboard.gameId, scoreboard.lastName, scoreboard.bestScore);
			scoreboard.loader.setListener(scoreboard.loadListener);
			
			if (scoreboard.loader.requestTop10()) {
				scoreboard.progressDialog.show();
			} else {
				Toast.makeText(scoreboard.activity, "Download data fail!", Toast.LENGTH_SHORT).show();
			}
			
		} else if (status == ScoreResult.CONNECT_TIMEOUT || status == ScoreResult.NETWORK_DOWN) {
			Toast.makeText(scoreboard.activity, "Download data fail!", Toast.LENGTH_SHORT).show();
		} else {
			// An empty list shows "No data found!" even when the status is OK.
			if (status == ScoreResult.NO_DATA_FOUND || total == 0) { 
				Toast.makeText(scoreboard.activity, "No data found!", Toast.LENGTH_SHORT).show(); 
			} else if (total > 0) {
				DecimalFormat format = new DecimalFormat("00");
				int index = scoreboard.loader.findMyIndex();

					int i;
				// Writes one row per record, so nameViews and scoreViews must have at least total
				// entries.
				for (i = 0; i < total; i++) {
					ScoreRecord data = (ScoreRecord) result.get(i);

					// data.place is printed as a two-digit number, e.g. 7 gives "07. " before the
					// name.
					scoreboard.nameViews[i].setText(
							format.format(data.place) + ". " 
							+ data.name);

					scoreboard.scoreViews[i].setText(
							"" + data.score);

					if (i == index) {
						// Opaque blue marks the player's own row.
						scoreboard.nameViews[i].setBackgroundColor(0xFF0000FF);
						scoreboard.scoreViews[i].setBackgroundColor(0xFF0000FF);
					}
				}
				
				// For FIND_ME, when the player is not listed and fewer than 10 rows are used, the
				// next free row shows the local name and best score. For example, 7 results use
				// row 7.
				if (index == -1 && i < 10 && command == RankRequestType.FIND_ME) {
					if (scoreboard.lastName != null) 
						scoreboard.nameViews[i].setText("* " + scoreboard.lastName);
					else 
						scoreboard.nameViews[i].setText("* LocalPlayer");
					scoreboard.scoreViews[i].setText("" + scoreboard.bestScore);
					scoreboard.nameViews[i].setBackgroundColor(0xFF0000FF);
					scoreboard.scoreViews[i].setBackgroundColor(0xFF0000FF);
				}
			} 
		}
	}
}
