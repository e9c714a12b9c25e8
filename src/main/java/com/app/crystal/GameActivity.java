/*
 * Hosts one game session. onCreate reads the saved score, level and sound settings for the mode
 * named in the intent, scales the level and score buttons, bottom bar and wait panel from a
 * 320x480 design to the screen, and wires the surface view and pause button to listeners. The
 * surface view holds the live score and level. This activity copies them into the shared
 * "CrystalBoom" preferences when the back key or an outside pause stops play, and raises the best
 * score with an upload flag when it is beaten. Screen size, settings, score and level sit in
 * static fields, so they hold one session's values at a time. showGameOver also reads the static
 * display metrics and promotion data from Mainmenu.
 */
package com.app.crystal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adview.AdViewLayout;
import com.gamefang.crystal.R;
import com.google.ads.AdView;

public class GameActivity extends Activity {

	/**
	 * Constant true, so loadAd always runs its body.
	 */
	private final boolean enabled = true;
	private AdView adView;
	
	/** 游戏主界面布局 */
	private LinearLayout pauseProgressLayout, gameNameLayout;
	/**
	 * Scratch holder reused for each absolute-layout placement in onCreate; each set of params is
	 * handed to its view before the field is reassigned.
	 */
	private AbsoluteLayout.LayoutParams lp;
	/** 左右两个显示按钮 */
	Button leftButton, rightButton;
	/** 游戏持续时间显示にProgressBar */
	public static ProgressBar progressBar;
	/** 游戏显示界面 */
	GameSurfaceView surfaceView;
	/** 暂停按钮 */
	ImageView pauseButton;
	int levelProgress;

	/** 手机宽度 */
	public static int screenWidth;
	/** 手机高度 */
	private static int screenHeight;

	/** 设计分辨率 */
	public static int designWidth = 320, designHeight = 480;

	/** 画面左边“LV”按钮X轴的偏移量 */
	public static int leftMargin = 5; // 边界偏移量
	/** 画面左边“LV”按钮Y轴的偏移量 */
	private static int topMargin = 12;// 设计尺寸为“12”
	/** 底部栏的设计高度 */
	public static int barHeight = 50;
	/** 底部栏的设计Y轴偏移量 */
	private static int barOffsetY = 330;
	/** 是否按了返回键 */
	public static boolean backPressed;
	/** 棋盘重置请求（resetBoard 完成后清除） */
	public static boolean resetPending;

	public static boolean soundOn;
	public static boolean vibrateOn;
	/**
	 * Loaded from the mode's saved preferences in onCreate, defaulting to 0 when nothing was
	 * saved.
	 */
	public static int score;
	public static int level;
	/** 保存在“xml”文件中提取数据的变量 */
	public SharedPreferences prefs;

	/** 按关机键后 的 监听器 存放数据 */
	private GameScreenReceiver screenOffReceiver;
	/**
	 * Taken from the intent extra; 1 when the extra is absent.
	 */
	public static int gameType;

	/**
	 * Suffix for the per-mode keys score_, level_, bestScore_ and needUpLoad_. A missing extra
	 * gives null, which string concatenation turns into keys such as score_null.
	 */
	String gameMode;

	/**
	 * needSubmit is set when the back key opens the name dialog; paused tracks onPause and
	 * onResume.
	 */
	boolean needSubmit, paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();

		setContentView(R.layout.game);

		// Called after setContentView, so the ad container is added as extra content over the game
		// layout.
		addAdLayout();

		// 游戏屏幕保持长亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Get the screen size
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Static flags outlive the activity, so this one is cleared for each new session; onPause
		// reads it to tell a back-key exit from an outside pause.
		backPressed = false;

		// 判断是否按了关机键
		screenOffReceiver = new GameScreenReceiver(this);
		needSubmit = false;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Listens for screen-off and unlock broadcasts; onDestroy unregisters this same receiver,
		// so the two calls must stay paired.
		registerReceiver(screenOffReceiver, filter);

		// Get data from last activity
		gameType = getIntent().getIntExtra("gameType", 1);

		levelProgress = 0;
		paused = false;

		// 提取之前储存的值
		prefs = getSharedPreferences("CrystalBoom", 0);

		gameMode = getIntent().getStringExtra("gameMode");
		// 获得数据
		score = prefs.getInt("score_" + gameMode, 0);
		// Level is stored zero-based; the left button shows it plus one, so a stored 0 reads "LV
		// 1".
		level = prefs.getInt("level_" + gameMode, 0);
		soundOn = prefs.getBoolean("soundOn", true);
		vibrateOn = prefs.getBoolean("vibrateOn", true);
		// 获得背后背景图片
		Bitmap mainPlaceMap = BitmapFactory.decodeResource(getResources(),
				R.drawable.gamemainplace);
		// The background bitmap is decoded only to measure it and is recycled once the scale is
		// chosen.
		int bitmapWidth = mainPlaceMap.getWidth();
		int bitmapHeight = mainPlaceMap.getHeight();
		// 重新设置图片的大小
		Matrix matrix = new Matrix();
		float picScaleW = (float) screenWidth / bitmapWidth;
		float picScaleH = (float) screenHeight / bitmapHeight;
		System.out.println(picScaleW + ",picScaleW," + picScaleH + ",picScaleH");
		// Uses the smaller of the two ratios so the image keeps its aspect and fits both sides.
		// For example, a 320x480 image on a 480x800 screen gives 1.5 and 1.667, so both axes scale
		// by 1.5.
		if (picScaleW < picScaleH) {
			matrix.setScale(picScaleW, picScaleW);
		} else {
			matrix.setScale(picScaleH, picScaleH);
		}
		mainPlaceMap.recycle();

		// 左右两个“LV按钮” 背景图片
		Bitmap buttonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.game_left);
		System.out.println(buttonBitmap.getWidth() + ","
				+ buttonBitmap.getHeight());
		// Scales the button art by the same uniform factor chosen for the background.
		Bitmap newButtonBitmap = Bitmap.createBitmap(buttonBitmap, 0, 0,
				buttonBitmap.getWidth(), buttonBitmap.getHeight(), matrix, false);
		System.out.println(newButtonBitmap.getWidth() + ","
				+ newButtonBitmap.getHeight());
		// createBitmap can return the source itself when nothing changes, so the original is
		// recycled only when a distinct copy was made.
		if (newButtonBitmap != buttonBitmap) buttonBitmap.recycle();

		// 左右两个“LV按钮”
		leftButton = (Button) findViewById(R.id.game_left);
		leftButton.setWidth(newButtonBitmap.getWidth());
		leftButton.setHeight(newButtonBitmap.getHeight());
		rightButton = (Button) findViewById(R.id.game_right);
		rightButton.setWidth(newButtonBitmap.getWidth());
		rightButton.setHeight(newButtonBitmap.getHeight());

		// Both buttons draw from the one scaled bitmap, so it must not be recycled while either is
		// shown.
		leftButton.setBackgroundDrawable(new BitmapDrawable(newButtonBitmap));
		rightButton.setBackgroundDrawable(new BitmapDrawable(newButtonBitmap));

		leftButton.setTextSize(17);
		leftButton.setText("LV "
				+ (prefs.getInt("level_" + gameMode, 0) + 1));
		rightButton.setTextSize(17);
		rightButton.setText(""
				+ prefs.getInt("score_" + gameMode, 0));
		
		// 游戏显示区域
		surfaceView = (GameSurfaceView) findViewById(R.id.game_surfaceview);
		// 画面底部 显示“pause”“progress”的LinearLoyout框
		pauseProgressLayout = (LinearLayout) findViewById(R.id.game_pause_progressbar);
		// 游戏开始时 闪动的 “PLEASE WAIT”
		gameNameLayout = (LinearLayout) findViewById(R.id.game_gamename);

		// 左边按钮的属性设置 和 位置设置
		lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, (int)(leftMargin*((float)screenWidth / designWidth)),
				(int)(topMargin*((float)screenWidth / designWidth)));
		// Positions are design offsets multiplied by screenWidth/320. On a 480x800 screen the left
		// button lands at x = (int)(5*1.5) = 7 and y = (int)(12*1.5) = 18.
		leftButton.setLayoutParams(lp);
		lp = null;
		// 右边按钮的属性设置 和 位置设置
		lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, (int) (screenWidth - (float)screenWidth / designWidth
						* (leftMargin + 106)), (int)(topMargin*((float)screenWidth / designWidth)));

		// The right button's x is the screen width minus (5 + 106) design units scaled by width,
		// e.g. 480 - 166.5 = 313 after truncation; y matches the left button.
		rightButton.setLayoutParams(lp);
		lp = null;
		// 底部 设置背景颜色 的属性值，得出的值是一样的
		lp = new AbsoluteLayout.LayoutParams(screenWidth, (int)(barHeight
				* ((float) screenHeight / designHeight)), 0, (int)((float) screenWidth / designWidth * barHeight
				+ (int) (barOffsetY * ((float) screenWidth / designWidth))));
		// The bar spans the full width. Its height scales by screenHeight/480 while its top scales
		// by width: on 480x800 the height is (int)(50*1.667) = 83 and the top is (int)(75 + 495) =
		// 570.
		pauseProgressLayout.setLayoutParams(lp);
		pauseProgressLayout.setBackgroundResource(R.drawable.progress_bg);
		lp = null;
		// “PLEASE WAIT” 的属性值
		lp = new AbsoluteLayout.LayoutParams(screenWidth, (int) (((float) screenHeight / designHeight )
				* (designHeight - barHeight) - (int) ((barOffsetY + barHeight) * ((float) screenWidth / designWidth))),
				0, (int)(barHeight*((float) screenHeight / designHeight)) + (int)((barOffsetY + barHeight) * ((float) screenWidth / designWidth)));
		// The wait panel starts below the bar region. On 480x800 its height is (int)(1.667*430 -
		// 570) = 146 and its top is 83 + 570 = 653.
		gameNameLayout.setLayoutParams(lp);
		gameNameLayout.setBackgroundResource(R.drawable.space_bg);
		lp = null;

		progressBar = (ProgressBar) findViewById(R.id.mainprogress);

		// 设置暂停按钮 以及设置监听事件
		pauseButton = (ImageView) findViewById(R.id.game_pause);
		pauseButton.setOnClickListener(new PauseClickListener(this));

		// The surface view reports game events to a listener that holds this activity; onDestroy
		// detaches it again.
		surfaceView.setListener(new GameEventListener(this));

		loadAd();

	}

	/** 显示游戏结束对话框，并在需要时保存最高分 */
	static void showGameOver(GameActivity activity, int finalScore) {
		// Only a strictly higher score replaces the best and marks it for upload; a tie leaves
		// both untouched.
		if (finalScore > activity.prefs.getInt("bestScore_" + activity.gameMode, 0)) {
			activity.prefs.edit().putInt("bestScore_" + activity.gameMode, finalScore).commit();
			activity.prefs.edit().putBoolean("needUpLoad_" + activity.gameMode, true).commit();
		}
		Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
		View view = ((LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.gameover_style, null);
		// The best-score label reads preferences after the possible update, so a new record shows
		// as both score and best.
		Button regameButton = (Button) view.findViewById(R.id.gameover_regame);
		Button quitButton = (Button) view.findViewById(R.id.gameover_quit);
		((TextView) view.findViewById(R.id.gameover_score)).setText("Score : " + finalScore);
		((TextView) view.findViewById(R.id.gameover_bestScore))
				.setText("Best Score : " + activity.prefs.getInt("bestScore_" + activity.gameMode, 0));
		ImageView popIcon = (ImageView) view.findViewById(R.id.gameover_popicon);
		// Icon size is the 250x60 share of a 320x480 design, e.g. 375x100 on a 480x800 display.
		popIcon.setLayoutParams(new LinearLayout.LayoutParams(
				Mainmenu.displayMetrics.widthPixels * 250 / 320,
				Mainmenu.displayMetrics.heightPixels * 60 / 480));
		popIcon.setImageBitmap(Mainmenu.popTask.getIcon());
		// Refreshes popData from the loader's current id, more text and title.
		Mainmenu.popData.setId(Mainmenu.popTask.getId()).setMore(Mainmenu.popTask.getMore())
				.setTitle(Mainmenu.popTask.getTitle());
		regameButton.setOnClickListener(new RestartClickListener(activity, dialog));
		quitButton.setOnClickListener(new ExitClickListener(activity, dialog));
		popIcon.setOnClickListener(new MarketClickListener(activity));
		dialog.setContentView(view);
		dialog.setOnKeyListener(new BackKeyListener(activity));
		// Key presses and cancelling the result dialog go to listeners that hold this activity.
		dialog.setOnCancelListener(new ResultCancelListener(activity));
		dialog.show();
	}

	final void loadAd() {
		if (enabled) {
				adView
				 = (AdView) this.findViewById(R.id.adView);
			 		adView
				 		.a(new com.google.ads.e());
		 	}
	}

	final void showSubmitDialog() {
		LayoutInflater lif = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = lif.inflate(R.layout.submit_style, (ViewGroup)findViewById(R.id.sumbit_style));

		EditText nameText = (EditText) view
				.findViewById(R.id.submit_yourname);

		// Prefills the name field only when a LastName entry exists.
		if (prefs.contains("LastName")) {
			nameText.setText(prefs.getString("LastName", ""));
		}

		Button confirm = (Button) view.findViewById(R.id.submit_confirm);
		AlertDialog.Builder showSubmitDialog = new AlertDialog.Builder(this);
		showSubmitDialog.setView(view);
		AlertDialog dialog = showSubmitDialog.create();
		dialog.show();
		
		// The cancel listener is attached after show(); it still covers any later cancel.
		dialog.setOnCancelListener(new GameCancelListener(this,dialog));

		confirm.setOnClickListener(new NameConfirmListener(this, nameText,
				dialog));
	}

	@Override
	protected void onDestroy() {
		System.out.println("我要毁灭了");
		// Surface resources are released and its listener detached before the receiver is
		// unregistered and the superclass runs.
		surfaceView.recycleAll();
		surfaceView.detachListener();
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Three cases follow. If play is already stopped and back was not pressed, the surface is
		// marked initialized and quitting. If play is running without a back press, such as on
		// screen off, it is stopped and progress is saved. After a back press nothing happens
		// here, because onKeyDown already saved.
		paused = true;
		System.out.println("游戏pause");
		if (surfaceView.stopped && !backPressed) {
			surfaceView.initialized = true;
			surfaceView.quitting = true;
		} else {
			if (!surfaceView.stopped && !backPressed) {
				System.out.println("关机键时，onpause的监听");
				surfaceView.stopped = true;
				surfaceView.initialized = true;
				prefs.edit().putInt("score_" + gameMode, surfaceView.score)
						.commit();
				prefs.edit().putInt("level_" + gameMode,
						surfaceView.level).commit();
				// Same best-score rule as showGameOver: strictly greater, then flag for upload.
				if (surfaceView.score > prefs
						.getInt("bestScore_" + gameMode, 0)) {
					prefs.edit().putInt("bestScore_" + gameMode,
							surfaceView.score).commit();
					prefs
							.edit()
							.putBoolean("needUpLoad_" + gameMode,
									true).commit();
				}
			}
		}

		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed while the board isn't ready, the game is over or the level-up screen
		// is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (!surfaceView.ready || surfaceView.gameOver || surfaceView.showLevelUp)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Set before anything else so the onPause that follows as the activity leaves skips
			// its own save.
			backPressed = true;
			// Only the first back press of a running game saves; once stopped, back falls through
			// to the default handling.
			if (!surfaceView.stopped) {
				surfaceView.stopped = true;
				if (surfaceView.score > prefs.getInt("bestScore_" + gameMode, 0)) {
					prefs.edit().putInt("bestScore_" + gameMode, surfaceView.score).commit();
					prefs.edit().putBoolean("needUpLoad_" + gameMode, true).commit();
				}
				prefs.edit().putInt("score_" + gameMode, surfaceView.score).commit();
				prefs.edit().putInt("level_" + gameMode, surfaceView.level).commit();
				Intent data = new Intent();
				// InfiniteMenu.onActivityResult reads HasOldData to enable its continue button.
				data.putExtra("HasOldData", true);
				setResult(Activity.RESULT_OK, data);
				// Without a stored currentName the player is asked for one first; otherwise the
				// activity finishes right away.
				if (!prefs.contains("currentName")) {
					needSubmit = true;
					showSubmitDialog();
				} else {
					finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void addAdLayout(){
		// Wraps the ad view in a new LinearLayout and adds it as extra content over the layout set
		// in onCreate.
		LinearLayout layout = new LinearLayout(this);
   		AdViewLayout adsLayout = new AdViewLayout(this, "YOUR_ADVIEW_SDK_KEY");
   		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
   				LinearLayout.LayoutParams.WRAP_CONTENT,
   				LinearLayout.LayoutParams.WRAP_CONTENT);
   		layout.addView(adsLayout, layoutParams);
   		layout.invalidate();
   		addContentView(layout, layoutParams);
		
	}

	@Override
	protected void onResume() {
		// Volume is the music stream's current level over its maximum, e.g. 9 of 15 gives 0.6.
		// With sound off the surface keeps its earlier volume.
		if (soundOn) {
			AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
			surfaceView.volume = (float) audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ (float) audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		paused = false;

		super.onResume();
	}
}
