/*
 * Routes game events by command code to the activity's preferences and widgets. Code 3 ends the
 * game, 1 adds progress and shows the score, 2 sets progress and the level label, and 4 loads an
 * ad.
 */
package com.app.crystal;

final class GameEventListener implements ResultListener {
	private GameActivity activity;
	
	GameEventListener(GameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onResult(int command, int score, int progress) {
		switch(command) {
		// On game over, the best score for the mode is replaced only when it is strictly higher,
		// and it is then marked for upload. The saved score and level are removed so the game
		// cannot be resumed.
		case 3:
			if (score > activity.prefs.getInt("bestScore_" + activity.gameMode, 0)) {
				activity.prefs.edit().putInt("bestScore_" + activity.gameMode, score).commit();
				activity.prefs.edit().putBoolean("needUpLoad_" + activity.gameMode, true).commit();
			}

			activity.prefs.edit().remove("score_" + activity.gameMode).commit();
			activity.prefs.edit().remove("level_" + activity.gameMode).commit();

			GameActivity.showGameOver(activity, score);

			// The name dialog opens only when no name has been stored yet.
			if (!activity.prefs.contains("currentName"))
				activity.showSubmitDialog();

			break;
		case 1:
			// Progress accumulates. For example, 40 plus 15 gives 55.
			activity.levelProgress += progress;
			activity.rightButton.setText("" + score);
			GameActivity.progressBar.setProgress(activity.levelProgress);
			break;
		case 2:
			activity.levelProgress = progress;
			GameActivity.progressBar.setProgress(progress);
			// The level is zero-based, so level 0 displays as "LV 1".
			activity.leftButton.setText("LV " + (activity.surfaceView.level + 1));
			break;
		case 4:
			activity.loadAd();
			break;
		}
	}
}
