/*
 * Shows a ten-row online top list for the currently selected game mode. Each refresh clears the
 * rows, picks the mode's game id, best score and upload flag from preferences, and replaces any
 * previous RankFetcher with a new one. If an upload is pending it submits the best score,
 * otherwise it requests the top ten; either way a progress dialog opens when the request starts,
 * or a toast appears when it cannot start. Results come back through loadListener, which is built
 * around this view and reads its arrays and fields.
 */
package com.app.crystal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gamefang.crystal.R;

public final class ScoresView extends MenuView
{
	private ImageButton backButton = null;
	private ImageButton top10Button = null;
	private ImageButton findMeButton = null;

	/**
	 * Must match the ten name and score views looked up below; clearList loops over exactly this
	 * count.
	 */
	private final int entryCount = 10;
	private TextView modeLabel;
	/**
	 * Package-visible so the result listener can fill the rows.
	 */
	TextView[] nameViews;
	TextView[] scoreViews;

	private int evenColor;
	private int oddColor;

	RankFetcher loader = null;
	ScoresLoadListener loadListener = null;
	ProgressDialog progressDialog = null;

	/**
	 * Taken from preferences on each refresh; null when no name was stored.
	 */
	String lastName = null;
	int bestScore = 0;
	int gameId;

	public ScoresView(Context context)
	{
		super(context);

		// This is only a start value. clearList sets gameId again on every refresh from the
		// selected mode.
		this.gameId = this.activity.quickGameId;
		this.rootView = (LinearLayout)inflater.inflate(R.layout.scores_list, null);
		this.modeLabel = (TextView)this.rootView.findViewById(R.id.gamemode_display);
		nameViews = new TextView[entryCount];
		scoreViews = new TextView[entryCount];
		nameViews[0] = (TextView)this.rootView.findViewById(R.id.score1_name);
		nameViews[1] = (TextView)this.rootView.findViewById(R.id.score2_name);
		nameViews[2] = (TextView)this.rootView.findViewById(R.id.score3_name);
		nameViews[3] = (TextView)this.rootView.findViewById(R.id.score4_name);
		nameViews[4] = (TextView)this.rootView.findViewById(R.id.score5_name);
		nameViews[5] = (TextView)this.rootView.findViewById(R.id.score6_name);
		nameViews[6] = (TextView)this.rootView.findViewById(R.id.score7_name);
		nameViews[7] = (TextView)this.rootView.findViewById(R.id.score8_name);
		nameViews[8] = (TextView)this.rootView.findViewById(R.id.score9_name);
		nameViews[9] = (TextView)this.rootView.findViewById(R.id.score10_name);

		scoreViews[0] = (TextView)this.rootView.findViewById(R.id.score1_score);
		scoreViews[1] = (TextView)this.rootView.findViewById(R.id.score2_score);
		scoreViews[2] = (TextView)this.rootView.findViewById(R.id.score3_score);
		scoreViews[3] = (TextView)this.rootView.findViewById(R.id.score4_score);
		scoreViews[4] = (TextView)this.rootView.findViewById(R.id.score5_score);
		scoreViews[5] = (TextView)this.rootView.findViewById(R.id.score6_score);
		scoreViews[6] = (TextView)this.rootView.findViewById(R.id.score7_score);
		scoreViews[7] = (TextView)this.rootView.findViewById(R.id.score8_score);
		scoreViews[8] = (TextView)this.rootView.findViewById(R.id.score9_score);
		scoreViews[9] = (TextView)this.rootView.findViewById(R.id.score10_score);

		evenColor = this.activity.getResources().getColor(R.color.toplist_bg_color1);
		oddColor = this.activity.getResources().getColor(R.color.toplist_bg_color2);

		// Built once and reused on every refresh.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle("PLEASE WAIT");
		progressDialog.setMessage("Downloading data . . .");

		// Initial ScoreLoading listener.
		this.loadListener = new RankResultListener(this);

		// UI event listeners.
		this.touchListener = new ScoreboardTouchListener(this);
		this.clickListener = new ScoresClickListener(this);

		// Listeners are set just above, which findButton needs to return a button.
		this.backButton = this.findButton(R.id.btn_scores_back);
		this.top10Button = this.findButton(R.id.btn_scores_top10);
		this.findMeButton = this.findButton(R.id.btn_scores_findme);

		this.ready = true;
	}
	
	final void clearList()
	{
		for (int i = 0; i < entryCount; i++) {
			nameViews[i].setText("");
			scoreViews[i].setText("");
			// Rows alternate colors: index 0 uses evenColor, index 1 oddColor, index 2 evenColor
			// again.
			if(i%2==0)
			{
				nameViews[i].setBackgroundColor(evenColor);
				scoreViews[i].setBackgroundColor(evenColor);
			}
			else
			{
				nameViews[i].setBackgroundColor(oddColor);
				scoreViews[i].setBackgroundColor(oddColor);
			}
		}

		// Mode 2 is the infinite mode.
		if (this.activity.selectedMode==2) {
			// Any mode value other than 2 is shown and fetched as challenge mode.
			this.modeLabel.setText("Infinite Mode");
			gameId = this.activity.infiniteGameId;
		} else {
			this.modeLabel.setText("Challenge Mode");
			gameId = this.activity.quickGameId;
		}
	}

	@Override
	protected final boolean refresh()
	{
		// Must come first: clearList sets the gameId that the new RankFetcher uses.
		clearList();

		lastName = activity.prefs.getString("LastName", null);
		// Detaching the old fetcher keeps a late reply from it from reaching loadListener after
		// the mode changes.
		if(this.loader != null)
		{
			this.loader.clearListener();
			this.loader = null;
		}

		boolean needUpload = false;

		// The best score and upload flag are per mode, under the keys ending in infinite or
		// challenge.
		if (this.activity.selectedMode==2) {
			bestScore = activity.prefs.getInt("bestScore_infinite", 0);
			needUpload = activity.prefs.getBoolean("needUpLoad_infinite", false);
		} else {
			bestScore = activity.prefs.getInt("bestScore_challenge", 0);
			needUpload = activity.prefs.getBoolean("needUpLoad_challenge", false);
		}

		// Built with the gameId that clearList just set.
		loader = new RankFetcher(activity, gameId, lastName, bestScore);
		loader.setListener(loadListener);

		// When an upload is pending, the top ten is not requested here.
		if (needUpload) {
			if(loader.submitScore())
			{
				progressDialog.show();
			}
			else
			{
				// The same toast appears whether submitting or fetching fails to start.
				Toast.makeText(activity, "Download data fail!", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (loader.requestTop10()) {
				progressDialog.show();
			} else {
				Toast.makeText(activity, "Download data fail!", Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data){}
}
