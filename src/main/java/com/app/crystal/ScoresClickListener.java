/*
 * Handles the scores screen buttons. After an optional click sound, the two list buttons clear the
 * list and start a new fetch, and back returns to the previous menu.
 */
package com.app.crystal;

import android.view.View;
import android.widget.Toast;

import com.gamefang.crystal.R;

final class ScoresClickListener implements View.OnClickListener {
		private ScoresView menu;
	
		ScoresClickListener(ScoresView menu) {
			this.menu = menu;
		}
	
		@Override
		public final void onClick(View view) {
			if (menu.activity.soundOn)
				menu.activity.soundPool.play(menu.activity.clickSoundId, menu.activity.volume, menu.activity.volume, 1, 0, 1f);
			switch (view.getId()) {
			// Each request builds a new fetcher from the menu's game id, last name and best score;
			// any earlier fetcher first has its listener cleared.
			case R.id.btn_scores_top10:
				menu.clearList();
				if (menu.loader != null) {
					menu.loader.clearListener();
					menu.loader = null;
				}
				menu.loader = new RankFetcher(menu.activity, menu.gameId, menu.lastName, menu.bestScore);
				menu.loader.setListener(menu.loadListener);
				// A true return means the request started, so the progress dialog shows; false
				// shows a failure toast at once.
				if (menu.loader.requestTop10()) {
					menu.progressDialog.show();
				} else {
					Toast.makeText(menu.activity, "Download data fail!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_scores_findme:
				menu.clearList();
				if (menu.loader != null) {
					menu.loader.clearListener();
					menu.loader = null;
				}
				menu.loader = new RankFetcher(menu.activity, menu.gameId, menu.lastName, menu.bestScore);
				menu.loader.setListener(menu.loadListener);
				if (menu.loader.requestFindMe()) {
					menu.progressDialog.show();
				} else {
					Toast.makeText(menu.activity, "Download data fail!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_scores_back:
				menu.goBack();				
				break;
			default:
				break;
			}
			
		}
	}
