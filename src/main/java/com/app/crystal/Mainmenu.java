/*
 * Launcher screen that reads preference keys and game ids from resources and sound and vibration
 * settings from the shared "CrystalBoom" preferences. It prepares a click sound and vibrator and
 * builds every sub-menu once before showing the main one. menuStack holds earlier menus: back pops
 * and shows the previous one, and on an empty stack opens a quit dialog. Game results are
 * forwarded to whichever menu is current. The promotion loader, its data and the display metrics
 * are static so GameActivity's game-over dialog can reuse them.
 */
package com.app.crystal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adview.AdViewLayout;
import com.gamefang.crystal.R;
import com.google.ads.AdView;
import com.kuguo.ad.KuguoAdsManager;
import com.obrinix.crystal.promotion.AppInfo;
import com.obrinix.crystal.promotion.AppInfoLoader;

import java.util.Stack;

public class Mainmenu extends Activity {
	private final boolean enabled = true;
	/**
	 * Created in onCreate; readers copy its current id, more text and title into popData before
	 * showing its icon.
	 */
	public static AppInfoLoader popTask = null;
	public static AppInfo popData = null;
	public static DisplayMetrics displayMetrics = null;
	/**
	 * These defaults are replaced from integer resources in onCreate.
	 */
	int quickGameId = 0;
	int infiniteGameId = 1;

	private String scoreTag;
	private String settingsTag;
	private String quickScoreKey;
	private String quickLastScoreKey;
	private String quickLastLevelKey;
	private String quickLeftTimeKey;
	private String quickMaxChainKey;
	private String quickResubmitKey;
	private String infiniteMaxChainKey;
	private String infiniteResubmitKey;
	private String infiniteScoreKey;
	private String infiniteLastLevelKey;
	private String musicOnKey;
	private String vibrateOnKey;
	private String playerNameKey;
	private String hintDelayKey;
	private int defaultLevel = 1;
	private int maxLevel = 2;
	/**
	 * The mode menus start games with this request code and accept results only for it.
	 */
	int menuRequestCode = 85;

	private SharedPreferences settingsPrefs = null;	
	private AdView adView;
	public SharedPreferences prefs = null;
	public LayoutInflater inflater = null;
	/**
	 * Raw stack of MenuView entries; onKeyDown casts whatever it pops.
	 */
	public Stack menuStack = null;
	/**
	 * Receives forwarded activity results; while null, results go only to the superclass.
	 */
	public MenuView currentMenu = null;
	public boolean soundOn = false;
	public boolean vibrateOn = false;
	public SoundPool soundPool = null;
	/** 按钮点击音效的id */
	public int clickSoundId = 0;
	/**
	 * Music-stream level as a fraction of its maximum, computed once in onCreate.
	 */
	public float volume = 0;
	private MainMenuView mainMenuView = null;
	public QuickMenuView challengeMenu = null;
	public InfiniteMenu infiniteMenu = null;
	public HelpMenuView helpMenu = null;
	public SettingsMenu settingsMenu = null;
	public ScoresView scoresMenu = null;

	/** 开始的状态 */
	private int startState = 1;
	private int continueState = 2;
	public int selectedMode = 1;
	public Vibrator vibrator = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		addAdLayout();

		displayMetrics = new DisplayMetrics();
		// Filled before any menu or dialog reads its sizes.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		Resources resources = getResources();
		quickGameId = resources.getInteger(R.integer.game_id_quick);
		infiniteGameId = resources.getInteger(R.integer.game_id_infinite);
		scoreTag = resources.getString(R.string.score_tag);
		settingsTag = resources.getString(R.string.settings_tag);
		quickScoreKey = resources.getString(R.string.quick_score_key);
		quickLastScoreKey = resources.getString(R.string.quick_lastscore_key);
		quickLastLevelKey = resources.getString(R.string.quick_lastlevel_key);
		quickLeftTimeKey = resources.getString(R.string.quick_lefttime_key);
		quickMaxChainKey = resources.getString(R.string.quick_maxchain_key);
		quickResubmitKey = resources.getString(R.string.quick_resubmit_key);
		infiniteMaxChainKey = resources
				.getString(R.string.infinite_maxchain_key);
		infiniteResubmitKey = resources
				.getString(R.string.infinite_resubmit_key);
		infiniteScoreKey = resources.getString(R.string.infinite_score_key);
		infiniteLastLevelKey = resources
				.getString(R.string.infinite_lastlevel_key);
		musicOnKey = resources.getString(R.string.musicon_key);
		vibrateOnKey = resources.getString(R.string.vibrateon_key);
		playerNameKey = resources.getString(R.string.playername_key);
		hintDelayKey = resources.getString(R.string.hintdelay_key);

		inflater = getLayoutInflater();
		menuStack = new Stack();
		menuStack.clear();

		// Same file name GameActivity uses, so scores and settings saved there are read here.
		prefs = getSharedPreferences("CrystalBoom", MODE_PRIVATE);
		settingsPrefs = getSharedPreferences(settingsTag, MODE_PRIVATE);
		AudioManager audioManager = (AudioManager) this
				.getSystemService(AUDIO_SERVICE);
		volume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundOn = prefs.getBoolean("soundOn", true);
		vibrateOn = prefs.getBoolean("vibrateOn", true);

		// Up to three sounds can play at once on the music stream.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
		clickSoundId = soundPool.load(this, R.raw.sound_click, 1);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Every menu is built once here and reused; only the main menu is shown now.
		mainMenuView = new MainMenuView(this);
		challengeMenu = new QuickMenuView(this);
		infiniteMenu = new InfiniteMenu(this);
		helpMenu = new HelpMenuView(this);
		settingsMenu = new SettingsMenu(this);
		scoresMenu = new ScoresView(this);

		mainMenuView.show();

		adView = (AdView) this.findViewById(R.id.adView);
		adView
				.a(new com.google.ads.e());

		// popData gets a default title, more text and id from resources. It is then handed with a
		// bundled bitmap to the loader, which runs with the current app's name.
		popData = new AppInfo();
		popData.setTitle(resources.getString(R.string.pop_def_title))
				.setMore(resources.getString(R.string.pop_def_more))
				.setId(resources.getString(R.string.pop_def_id));
		Bitmap bm = BitmapFactory.decodeResource(resources,
				R.drawable.pop_def_bm);
		popTask = new AppInfoLoader(popData, bm);
		popTask.execute(resources
						.getString(R.string.pop_cur_appname));
		toInitGamefang();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results reach only the current menu; with none current they go straight to the
		// superclass.
		if (currentMenu != null) {
			currentMenu.onActivityResult(requestCode, resultCode, data);
			
			adView.a(new com.google.ads.e());
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuStack.isEmpty()) {
				Dialog quitDialog = new Dialog(this,R.style.myDialogTheme);
				// A best score above either threshold (650000 for infinite, 248000 for challenge)
				// picks the quit layout with a rate button; otherwise the layout without it is
				// used.
				if (prefs.getInt("bestScore_infinite", 0) > 650000
						|| prefs.getInt("bestScore_challenge", 0) > 248000) {
					quitDialog.setContentView(R.layout.quit_dialog);
				} else {
					quitDialog.setContentView(R.layout.quit_dialog_norate);
				}
				// The same click and touch listener instances serve the quit, cancel and rate
				// buttons, and the click listener also serves the icon.
				QuitDialogListener clickListener = new QuitDialogListener(this, quitDialog);
				QuitTouchListener touchListener = new QuitTouchListener(this);
				ImageButton btnQuit = (ImageButton) quitDialog
						.findViewById(R.id.btn_quit_yes);
				btnQuit.setOnClickListener(clickListener);
				btnQuit.setOnTouchListener(touchListener);
				ImageButton btnCancel = (ImageButton) quitDialog
						.findViewById(R.id.btn_quit_no);
				btnCancel.setOnClickListener(clickListener);
				btnCancel.setOnTouchListener(touchListener);
				ImageButton btnRate = (ImageButton) quitDialog
						.findViewById(R.id.btn_quit_rate);
				btnRate.setOnClickListener(clickListener);
				btnRate.setOnTouchListener(touchListener);
				ImageView popIcon = (ImageView) quitDialog
						.findViewById(R.id.quit_popicon);
				popIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				popIcon.setImageBitmap(popTask.getIcon());
				// Refreshes popData from the loader before the icon can be clicked.
				popData.setId(popTask.getId()).setMore(popTask.getMore())
						.setTitle(popTask.getTitle());
				// Icon sized as 250x60 of a 320x480 design, e.g. 375x100 on 480x800.
				popIcon
						.setLayoutParams(new LinearLayout.LayoutParams(
								displayMetrics.widthPixels * 250 / 320,
								displayMetrics.heightPixels * 60 / 480));
				popIcon.setOnClickListener(clickListener);
				quitDialog.show();
			} else {
				// Going back pops the previous menu and shows it, consuming the key; the
				// quit-dialog path instead falls through to the default handling.
				MenuView navigator = (MenuView) menuStack.pop();
				navigator.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void addAdLayout() {
		LinearLayout layout = new LinearLayout(this);
   		AdViewLayout adsLayout = new AdViewLayout(this, "YOUR_ADVIEW_SDK_KEY");
   		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
   				LinearLayout.LayoutParams.WRAP_CONTENT,
   				LinearLayout.LayoutParams.WRAP_CONTENT);
   		layout.addView(adsLayout, layoutParams);
   		layout.invalidate();
   		addContentView(layout, layoutParams);
		
	}
	
	/**
	 * Turns on push-message reception in the ad manager for this activity.
	 */
	public void toInitGamefang(){
        final boolean receivePush = true;
        KuguoAdsManager.getInstance().receivePushMessage(this, receivePush);
	}
}
