/*
 * Runs a falling-jewel match game on a SurfaceView over a 90-slot board held in cells, where slot
 * i is row i / 10 and column i % 10, plus a ten-cell next row below the board. surfaceCreated
 * scales every image to the view, lays out slot coordinates, loads sounds, calls resetBoard and
 * starts a thread that loops in run(). Each pass of run() does one of two things: it drops freshly
 * spawned cells in by a start-frame table, or, while playing, it takes the slot tapped in
 * onTouchEvent, clears a same-type group of three or more with findGroup and clearGroup, fires
 * queued bomb and thunder tiles, scores, applies gravity and row rises, and redraws. The UI thread
 * and the game thread share plain fields such as touchIndex, stopped and falling, and stopThread
 * joins the old thread before a new one is started.
 */
package com.app.crystal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gamefang.crystal.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.Stack;

/**
 * The view registers itself as its holder's callback in the constructor and is the Runnable of
 * every game thread it starts, so run() executes on that thread while onTouchEvent runs on the UI
 * thread.
 */
public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
        Runnable {

    /**
     * Slot 0 is the top-left corner and slots 80-89 are the bottom row, so slot 37 is row 3,
     * column 7; a null entry is an empty slot.
     */
    private AnimatedSprite[] cells = new AnimatedSprite[90]; //棋盘上的格子，10列9行
    /**
     * On each board rise, entry i moves into board slot 80 + i and a new sprite is built in its
     * place, so no entry is null after resetBoard.
     */
    private AnimatedSprite[] nextCells = new AnimatedSprite[10]; //下一行待加入的格子
    /**
     * Filled in surfaceCreated with the pixel x in [i][0] and y in [i][1] of slot i's top-left
     * corner, laid out cellSize apart.
     */
    public static int[][] cellPositions = new int[90][2]; //每个格子的屏幕坐标
    /**
     * Every entry shares the y value nextY, and entry i sits at nextX + cellSize * i.
     */
    private int[][] nextPositions = new int[10][2]; //下一行10个格子的坐标
    /**
     * Serves two purposes. During a drop, sprite i waits here until frameTick equals its
     * startFrame and then enters column i % 10. While playing, it is scratch space for the
     * sideways shift and is emptied at the end of every playing frame.
     */
    private AnimatedSprite[] incomingCells = new AnimatedSprite[90];
    /**
     * Frames cut from scaled sprite sheets in surfaceCreated; being static, the arrays are shared
     * by every instance of the view.
     */
    public static Bitmap[] lightFrames = new Bitmap[7];
    public static Bitmap[] boomFrames = new Bitmap[4];
    /**
     * Unlike the other sheets, this one is cut into 12 bands stacked top to bottom, and each
     * full-width band is drawn across one board row.
     */
    private static Bitmap[] thunderHFrames = new Bitmap[12];
    public static Bitmap[] thunderVFrames = new Bitmap[12];
    public static Bitmap[] bombFrames = new Bitmap[6];
    /**
     * Their length, 5, is also the cleanup threshold in run(): once a cleared cell's frameIndex
     * reaches it, the cell is removed, or restarted if it carries a bomb or thunder state.
     */
    public static Bitmap[] v1Frames = new Bitmap[5];
    public static Bitmap[] v2Frames = new Bitmap[5];
    public static Bitmap[] v3Frames = new Bitmap[5];
    public static int[] slideOffsets = new int[]{
            0, 0, -1, 1, 2, -2, 0, 0,
            -1, 1, -2, 2
    };
    public static Bitmap[] jewelFrames = new Bitmap[3];
    public boolean showLevelUp; //显示升级动画标识
    /**
     * Set when a drop lands. resetBoard clears it, and so does the start of the level-up
     * animation, so taps are not processed during either.
     */
    public boolean playing;
    public boolean falling; //是否在落下动画中
    /**
     * surfaceCreated does the full load of images, sounds and board only when this is false;
     * otherwise it just clears stopped.
     */
    public boolean initialized;
    /**
     * run() reads this once per loop pass. stopThread sets it true to end the loop, then after the
     * join it writes back the value it was given.
     */
    public boolean stopped; //线程停止标识
    public boolean quitting; //正在离开（游戏退出中）
    public boolean showAd; //暂停界面（显示推广应用）
    public boolean gameOver; //游戏结束了
    /**
     * Set at the end of resetBoard; onTouchEvent refuses every touch until then.
     */
    public boolean ready; //准备好了
    private GameActivity gameActivity;
    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    private Handler handler;
    private Thread gameThread;
    private Paint paint;
    private int groupSize; //连在一起的同色格子数
    /**
     * Holds Integer slot indices and is the path that findGroup, clearGroup and scanGroup use to
     * step back to a parent cell. It is a raw type, so each read is cast to Integer.
     */
    private Stack groupStack;
    private Bitmap boardBitmap;
    private static Rect boardRect; //画版矩形
    private int boardX; // board坐标
    private int boardY;
    private Bitmap stepBitmap;
    private int stepX; // 底部的坐标
    private int stepY;
    private int clickedIndex; //本轮处理的点中格子
    private int currentIndex; //搜索时的当前格子
    /**
     * Written by onTouchEvent on the UI thread, then read and reset to -1 by run(). At most one
     * tap is taken per frame, and a second tap in the same frame replaces the first.
     */
    private int touchIndex; //onTouch点中的格子
    /**
     * Entry i is the frameTick on which incoming sprite i enters the top of column i % 10.
     */
    private int[] pattern = new int[90]; //当前的掉落模式
    /**
     * The five start-frame tables in the order A to E; resetBoard picks one at random, and indices
     * 1 and 2 are patternB and patternC.
     */
    private Object[] patterns; //全部掉落模式
    public int level; //等级
    public int score; //积分
    /**
     * Counts playing frames. Once it passes 3 it returns to 0, and at most one queued tile fires
     * at that moment, so tiles fire no more often than every fourth frame.
     */
    private int comboCounter;
    private int multiplier; //特殊技连续触发次数
    /**
     * Number of frames a chain stays open after a clear. It uses the same formula as dropLimit,
     * for example 60 - 3 * 2 = 54 at level 2.
     */
    private int chainTimerMax;
    /**
     * Counts down once per non-animating playing frame. When it goes below 0, chainLevel resets,
     * so clears must follow each other within chainTimerMax frames to build a chain.
     */
    private int chainTimer;
    /**
     * Set to 1 at the start of the gravity pass and to 2 when a cell falls or the board rises. The
     * sideways shift toward the centre runs only when it is still 1.
     */
    private int movement; //方块动作
    private int dropCounter; //掉落计数（大于dropLimit则整体上升一行）
    private int dropLimit; //和level挂钩
    private int chainCount; //本次消除的格子数
    private int chainLevel; //连击次数
    /**
     * Thirty slots. At most one text per frame moves from floatQueue into the last slot, then the
     * array is sorted, and only entries whose done field is true are drawn.
     */
    private FloatingText[] floats;
    /**
     * Width and height of a slot in pixels, set in surfaceCreated from the scaled board width
     * after both side margins are taken off.
     */
    private static int cellSize; //格的长宽
    /**
     * run() copies this into falling at the start of each drop frame. Only a finished drop clears
     * it, and resetBoard and the level-up end set it again.
     */
    private boolean fallReady; //落下开始
    private boolean canMove; //游戏2中是否还有可消除的格子
    private boolean idle;
    private Random random; //新方块的随机数
    private Tile[] tiles; //炸弹、闪电数组
    /**
     * Incremented for every Tile and FloatingText created here and passed to its constructor, so
     * each one gets a different number.
     */
    private int tileCounter;
    private Queue tileQueue; //待触发的炸弹、闪电
    private Queue floatQueue; //待显示的浮动文字
    /**
     * When true, run() aims for 30 ms frames instead of frameDelay. resetBoard sets it in game
     * type 2 when patternB or patternC is drawn, and it is cleared when the drop lands.
     */
    private boolean fastMode;
    private boolean flashing; //大心跳标识
    private int flashCounter; //大心跳计数
    private int nextX; //下一行的起始坐标
    private int nextY;
    /**
     * Set along with flashing when the top row holds a cell, and it skips the top-row move check
     * while set. It is cleared when the board rises, or when a checked column has no group.
     */
    private boolean locked;
    /**
     * 1 spawns 50 cells per drop and rises on a timer; 2 spawns 90 and rises when canMove is
     * false.
     */
    private int gameType; //游戏种类
    public float volume; //音量（取系统属性）
    ResultListener listener;
    /**
     * At 50 ms, 3000 / frameDelay is 60, which is the base of both dropLimit and chainTimerMax.
     */
    private int frameDelay; //frame的delay
    /**
     * The points between this level's goal and the previous one, set by updateLevel; for example
     * 48000 at level 2, which is 104000 - 56000.
     */
    private int progressMax; //进度条最大值
    /**
     * Holds the points from the last computeScore call, or, after updateLevel, score minus the
     * previous level's goal.
     */
    int progressValue;
    private int pendingScore; //特殊技消除的格子数
    private int pendingCount;
    private int levelGoal; //等级升级要求
    private Bitmap levelUpBitmap;
    /**
     * One x position per frame for the level-up image. surfaceCreated multiplies each value by
     * scaleX and truncates to int, so -320 at scaleX 1.5 becomes -480.
     */
    private int levelUpOffsets[] = new int[]{ //升级用偏移量
            -320, -240, -160, -80, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 80, 160, 240, 320
    };
    private int levelUpFrame; //升级动画当前帧
    private int frameTick; //掉落动画的帧计数
    private int levelUpY; //代表level的y位置
    /**
     * Used only while dropping. A cell moves down one row only if its slot's flag is 1 and the
     * slot below is empty, and every occupied slot's flag is set to 1 again at the end of each
     * drop frame.
     */
    private int[] movedFlags = new int[90];
    private Vibrator vibrator; //震动
    /**
     * Waits 0 ms and then vibrates 100 ms. It is played with repeat index -1, so it runs once.
     */
    private long[] vibratePattern = new long[]{ //震动模式
        0, 100
    };
    private Bitmap waterBitmap;
    private Bitmap popBitmap = null;
    private Bitmap pauseBitmap;
    private int[] emptyInts = new int[0];
    private Rect adRect = null; //推广应用图片的区域（可点击）
    /**
     * Keeps resetBoard from playing the start sound during the first setup; surfaceCreated clears
     * it right after that call.
     */
    private boolean firstLoad;
    private boolean animating; //特殊技动画播放中
    private int viewWidth; //画版宽区
    private int viewHeight; //画版高区
    /**
     * The ratio of view size to GameActivity's design size. Most layout values are design units
     * times scaleX, including the vertical bar offset, while levelUpY and adRect's heights use
     * scaleY.
     */
    private float scaleX;
    private float scaleY;
    /**
     * The number of cells spawned per drop. The drop counts as done once the last cellCount slots
     * are all filled.
     */
    private int cellCount;
    /**
     * The cap on findLevel's search, set to 10 in surfaceCreated.
     */
    private int levelLimit;
    // 每格开始掉落的帧序号（五种掉落模式）
    private int[] patternA = new int[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
            6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
            8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
            10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
            12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
            14, 14, 14, 14, 14, 14, 14, 14, 14, 14,
            16, 16, 16, 16, 16, 16, 16, 16, 16, 16
    };
    /**
     * Serpentine order, with each row running the other way from the one above and one frame per
     * cell, so the 90 cells enter on frames 0 to 89. Unlike A, D and E, this table is not
     * multiplied by 1.5.
     */
    private int[] patternB = new int[]{
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
        19, 18, 17, 16, 15, 14, 13, 12, 11, 10,
        20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
        39, 38, 37, 36, 35, 34, 33, 32, 31, 30,
        40, 41, 42, 43, 44, 45, 46, 47, 48, 49,
        59, 58, 57, 56, 55, 54, 53, 52, 51, 50,
        60, 61, 62, 63, 64, 65, 66, 67, 68, 69,
        79, 78, 77, 76, 75, 74, 73, 72, 71, 70,
        80, 81, 82, 83, 84, 85, 86, 87, 88, 89
    };
    /**
     * Mirror image of patternB: row 0 starts from column 9, and frames run 0 to 89 in a serpentine
     * order.
     */
    private int[] patternC = new int[]{
        9, 8, 7, 6, 5, 4, 3, 2, 1, 0,
        10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
        29, 28, 27, 26, 25, 24, 23, 22, 21, 20,
        30, 31, 32, 33, 34, 35, 36, 37, 38, 39,
        49, 48, 47, 46, 45, 44, 43, 42, 41, 40,
        50, 51, 52, 53, 54, 55, 56, 57, 58, 59,
        69, 68, 67, 66, 65, 64, 63, 62, 61, 60,
        70, 71, 72, 73, 74, 75, 76, 77, 78, 79,
        89, 88, 87, 86, 85, 84, 83, 82, 81, 80
    };
    /**
     * Row r, column c starts at 2r + min(c, 9 - c), so the edge columns enter first and the centre
     * ones last. After the 1.5 scaling, row 0 reads 0, 1, 3, 4, 6, 6, 4, 3, 1, 0, because 4.5
     * truncates to 4.
     */
    private int[] patternD = new int[]{
        0, 1, 2, 3, 4, 4, 3, 2, 1, 0,
        2, 3, 4, 5, 6, 6, 5, 4, 3, 2,
        4, 5, 6, 7, 8, 8, 7, 6, 5, 4,
        6, 7, 8, 9, 10, 10, 9, 8, 7, 6,
        8, 9, 10, 11, 12, 12, 11, 10, 9, 8,
        10, 11, 12, 13, 14, 14, 13, 12, 11, 10,
        12, 13, 14, 15, 16, 16, 15, 14, 13, 12,
        14, 15, 16, 17, 18, 18, 17, 16, 15, 14,
        16, 17, 18, 19, 20, 20, 19, 18, 17, 16
    };
    /**
     * Row r, column c starts at 2r + 4 - min(c, 9 - c): the centre columns enter first and the
     * edges last. surfaceCreated also scales this table by 1.5.
     */
    private int[] patternE = new int[]{
        4, 3, 2, 1, 0, 0, 1, 2, 3, 4,
        6, 5, 4, 3, 2, 2, 3, 4, 5, 6,
        8, 7, 6, 5, 4, 4, 5, 6, 7, 8,
        10, 9, 8, 7, 6, 6, 7, 8, 9, 10,
        12, 11, 10, 9, 8, 8, 9, 10, 11, 12,
        14, 13, 12, 11, 10, 10, 11, 12, 13, 14,
        16, 15, 14, 13, 12, 12, 13, 14, 15, 16,
        18, 17, 16, 15, 14, 14, 15, 16, 17, 18,
        20, 19, 18, 17, 16, 16, 17, 18, 19, 20
    };
    /**
     * 90 fills every slot; it is the cellCount whenever gameType is not 1.
     */
    private final static int infiniteCellCount = 90;
    /**
     * 50 fills the bottom five rows, slots 40-89, in game type 1.
     */
    private final static int challengeCellCount = 50;

    /**
     * Only wires the view up; images, sounds and the board wait for surfaceCreated, which needs
     * the measured size. The context must be a GameActivity, or the cast throws
     * ClassCastException.
     */
    public GameSurfaceView(Context context, AttributeSet atts) {
        super(context, atts);
        // The order here fixes which index in patterns means which table, and resetBoard's
        // fast-mode test relies on indices 1 and 2.
        patterns = new Object[]{patternA, patternB, patternC, patternD, patternE};
        gameActivity = (GameActivity) context;

        boardRect = new Rect();
        adRect = new Rect();
        initialized = false;
        firstLoad = true;
        
        // The handler is built on the thread that constructs the view. run() later sends numbered
        // messages to it from the game thread, for example 1 after each score change.
        handler = new GameSurfaceHandler(this);
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
    }

    public synchronized void setListener(ResultListener resListener) {
        listener = resListener;
    }

    /**
     * Called by the holder once the surface exists, when getWidth and getHeight give the real size
     * that every scale below depends on. Whichever branch runs, any previous game thread is joined
     * before a new one starts at the end.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("surfaceview 创建");
        if (!initialized) {
            // Compound assignment casts back to int, so results are truncated: 2 becomes 3, 3
            // becomes 4, and 16 becomes 24, which stretches these drops by about half.
            for (int i = 0; i < patternA.length; ++i) {
                patternA[i] *= 1.5;
            }
            for (int i = 0; i < patternD.length; ++i) {
                patternD[i] *= 1.5;
            }
            for (int i = 0; i < patternE.length; ++i) {
                patternE[i] *= 1.5;
            }
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.GREEN);
            Typeface typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
            paint.setTypeface(typeface);
            paint.setTextSize(40f);

            this.viewWidth = this.getWidth();
            this.viewHeight = this.getHeight();
            // For example, a view 1080 pixels wide over a design width of 540 gives scaleX 2.0.
            this.scaleX = (float) viewWidth / GameActivity.designWidth;
            this.scaleY = (float) viewHeight / GameActivity.designHeight;

            random = new Random();

            Bitmap source = BitmapFactory.decodeResource(this.getResources(), R.drawable.gamemainplace);
            popBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pop_def_bm);

            matrix = new Matrix();
            // 算比例
            float wScale = (float) this.viewWidth / source.getWidth();
            float hScale = (float) this.viewHeight / source.getHeight();
            // scale is the smaller ratio, so the whole image fits. If scale equals hScale the
            // second argument is hScale, otherwise it is scale, so both axes get the same factor
            // either way. For a 1080x1920 view over a 540x800 image, wScale is 2, hScale is 2.4
            // and scale is 2. This matrix is reused for every later image.
            float scale = wScale < hScale ? wScale : hScale;
            matrix.setScale(scale, !(scale < hScale) ? hScale : scale);
            boardBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, false);
            // createBitmap can hand back the source itself when nothing changes, so the source is
            // recycled only when a different bitmap came back.
            if (boardBitmap != source) source.recycle();
            
    		Bitmap source1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.info_bg);
    		backgroundBitmap = Bitmap.createBitmap(source1, 0, 0, source1.getWidth(), source1.getHeight(), matrix,
    				true);
    		if (backgroundBitmap != source1) source1.recycle();
            // The scaled board width, less a margin on each side, is split into 10 columns. A
            // 1080-pixel board with 20-pixel margins gives (1080 - 40) / 10 = 104.
            cellSize = (int) ((this.boardBitmap.getWidth() - GameActivity.leftMargin * 2 * scaleX) / 10f);
            int startBoardX = (int) (GameActivity.leftMargin * scaleX);
            // The board's inner origin is one margin in from the left and one margin plus the top
            // bar down; both terms scale by scaleX.
            int startBoardY = (int) (GameActivity.leftMargin * scaleX +
        		GameActivity.barHeight * scaleX);
            boardX = 0;
            boardY = (int) (GameActivity.barHeight * scaleX); //表示向下偏移
            Bitmap source2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.gamesteadyplace);
            stepBitmap = Bitmap.createBitmap(source2, 0, 0, source2.getWidth(),
                    source2.getHeight(), matrix, true);
            if (stepBitmap != source2) source2.recycle();
            // The next row starts one margin below the bottom of the board image, while stepY
            // places the step image flush with that bottom.
            nextX = (int) (GameActivity.leftMargin * scaleX);
            nextY = (int) ((GameActivity.barHeight * scaleX) +
                    (GameActivity.leftMargin * scaleX) + boardBitmap.getHeight());
            stepX = 0;
            stepY = (int) ((GameActivity.barHeight * scaleX) +
                boardBitmap.getHeight());
            Bitmap waterSource = BitmapFactory.decodeResource(this.getResources(), R.drawable.waterup);
            waterBitmap = Bitmap.createBitmap(waterSource, 0, 0, waterSource.getWidth(),
                    waterSource.getHeight(), matrix, true);
            if (waterBitmap != waterSource) waterSource.recycle();

            Bitmap lightSheet = BitmapFactory.decodeResource(this.getResources(), R.drawable.secondstate_light);
            Bitmap tempBitmap = Bitmap.createBitmap(lightSheet, 0, 0, lightSheet.getWidth(),
                    lightSheet.getHeight(), matrix, true);
            // Each scaled sheet is cut into equal-width frames with integer division. A
            // 703-pixel-wide sheet split 7 ways gives 100-pixel frames at x 0, 100, and so on up
            // to 600, and its last 3 pixel columns are never used.
            for (int i = 0; i < lightFrames.length; ++i) {
                lightFrames[i] = Bitmap.createBitmap(tempBitmap,
                        tempBitmap.getWidth() / lightFrames.length * i, 0,
                        tempBitmap.getWidth() / lightFrames.length, tempBitmap.getHeight());
            }
            tempBitmap.recycle();
            lightSheet.recycle();

            Bitmap boomSheet = BitmapFactory.decodeResource(this.getResources(), R.drawable.secondstate_boom);
            Bitmap tempBitmap1 = Bitmap.createBitmap(boomSheet, 0, 0, boomSheet.getWidth(),
                    boomSheet.getHeight(), matrix, true);
            for (int i = 0; i < boomFrames.length; ++i) {
                boomFrames[i] = Bitmap.createBitmap(tempBitmap1,
                        tempBitmap1.getWidth() / boomFrames.length * i, 0,
                        tempBitmap1.getWidth() / boomFrames.length, tempBitmap1.getHeight());
            }
            tempBitmap1.recycle();
            boomSheet.recycle();

            Bitmap thunderHSheet = BitmapFactory.decodeResource(this.getResources(), R.drawable.thunder_h);
            Bitmap tempBitmap2 = Bitmap.createBitmap(thunderHSheet, 0, 0, thunderHSheet.getWidth(),
                    thunderHSheet.getHeight(), matrix, true);
            for (int i = 0; i < thunderHFrames.length; ++i) {
                // Float division places band i at height * i / 12 rounded down, while each band is
                // height / 12 tall. A 600-pixel sheet gives 50-pixel bands at y 0, 50, and so on
                // up to 550.
                thunderHFrames[i] = Bitmap.createBitmap(tempBitmap2, 0,
                        (int) (tempBitmap2.getHeight() / (float) thunderHFrames.length * i), tempBitmap2.getWidth(),
                        tempBitmap2.getHeight() / thunderHFrames.length);
            }
            tempBitmap2.recycle();
            thunderHSheet.recycle();

            Bitmap thunderVSheet = BitmapFactory.decodeResource(this.getResources(), R.drawable.thunder_v);
            Bitmap tempBitmap3 = Bitmap.createBitmap(thunderVSheet, 0, 0, thunderVSheet.getWidth(),
                    thunderVSheet.getHeight(), matrix, true);
            for (int i = 0; i < thunderVFrames.length; ++i) {
                // The vertical thunder sheet is cut side by side in the same way: frame i starts
                // at width * i / 12 and is width / 12 wide.
                thunderVFrames[i] = Bitmap.createBitmap(tempBitmap3,
                        (int) (tempBitmap3.getWidth() / (float) thunderVFrames.length * i), 0,
                        tempBitmap3.getWidth() / thunderVFrames.length, tempBitmap3.getHeight());
            }
            tempBitmap3.recycle();
            thunderVSheet.recycle();

            Bitmap bombSheet = BitmapFactory.decodeResource(this.getResources(), R.drawable.bomb);
            Bitmap tempBitmap4 = Bitmap.createBitmap(bombSheet, 0, 0, bombSheet.getWidth(), bombSheet.getHeight(),
        		matrix, true);
            for (int i = 0; i < bombFrames.length; ++i) {
                bombFrames[i] = Bitmap.createBitmap(tempBitmap4, tempBitmap4.getWidth() / bombFrames.length * i, 0,
                        tempBitmap4.getWidth() / bombFrames.length, tempBitmap4.getHeight());
            }
            tempBitmap4.recycle();
            bombSheet.recycle();
            Bitmap v1Sheet = BitmapFactory.decodeResource(this.getResources(), R.drawable.v1);
            Bitmap tempBitmap5 = Bitmap.createBitmap(v1Sheet, 0, 0, v1Sheet.getWidth(), v1Sheet.getHeight(),
        		matrix, true);
            if (tempBitmap5 != v1Sheet) v1Sheet.recycle();
            
            Bitmap v2Sheet = BitmapFactory.decodeResource(this.getResources(), R.drawable.v2);
            Bitmap tempBitmap6 = Bitmap.createBitmap(v2Sheet, 0, 0, v2Sheet.getWidth(), v2Sheet.getHeight(),
            		matrix, true);
		    if (tempBitmap6 != v2Sheet) v2Sheet.recycle();
		    
		    Bitmap v3Sheet = BitmapFactory.decodeResource(this.getResources(), R.drawable.v3);
		    Bitmap tempBitmap7 = Bitmap.createBitmap(v3Sheet, 0, 0, v3Sheet.getWidth(), v3Sheet.getHeight(),
		    		matrix, true);
		    if (tempBitmap7 != v3Sheet) v3Sheet.recycle();
		    
            // One loop cuts all three v sheets using v1Frames.length, which works because all
            // three arrays have 5 entries. The scaled sheets are recycled only after this loop.
            for (int i = 0; i < v1Frames.length; ++i) {
                v1Frames[i] = Bitmap.createBitmap(tempBitmap5, tempBitmap5.getWidth() / v1Frames.length * i,
        			0, tempBitmap5.getWidth() / v1Frames.length, tempBitmap5.getHeight());
                v2Frames[i] = Bitmap.createBitmap(tempBitmap6, tempBitmap6.getWidth() / v2Frames.length * i, 0,
        				tempBitmap6.getWidth() / v2Frames.length, tempBitmap6.getHeight());
                v3Frames[i] = Bitmap.createBitmap(tempBitmap7, tempBitmap7.getWidth() / v3Frames.length * i, 0,
        				tempBitmap7.getWidth() / v3Frames.length, tempBitmap7.getHeight());
            }
            tempBitmap5.recycle();
		    tempBitmap6.recycle();
		    tempBitmap7.recycle();

            pauseBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pause);
            levelUpBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.levelup);
            //LEVEL UP
            for (int i = 0; i < levelUpOffsets.length; ++i) {
                // Scales the slide offsets to the view; the compound assignment truncates each
                // product to int.
                levelUpOffsets[i] *= scaleX;
            }
            levelUpY = (int) (50f * scaleY);
            //设置好每个格子的坐标
            for (int i = 0; i < cellPositions.length; ++i) {
                // Slot 37 with cellSize 104 sits at startBoardX + 7 * 104 = startBoardX + 728 and
                // startBoardY + 3 * 104 = startBoardY + 312.
                cellPositions[i][0] = startBoardX + cellSize * (i % 10);
                cellPositions[i][1] = startBoardY + cellSize * (i / 10);
            }
            
            // boardRect spans the board's inner area down to one cell below nextY, so it also
            // covers the next row. The pause image is stretched over this rectangle.
            boardRect.set(startBoardX, startBoardY,
        		(int) (viewWidth - GameActivity.leftMargin * scaleX),
        		this.nextY + cellSize);
            // A box 250 design units wide and 60 high, centred in boardRect, with its x sizes
            // scaled by scaleX and its y sizes by scaleY.
            adRect.set((int) (startBoardX +
                (boardRect.width() - 250f * scaleX) / 2), (int) (startBoardY +
                (boardRect.height() - scaleY * 60f) / 2),
                (int) (startBoardX + (boardRect.width() - 250 * scaleX) / 2 + 250 * scaleX),
                (int) ((startBoardY +
                    (boardRect.height() - scaleY * 60f) / 2) + scaleY
                    * 60f)
            );
            // Moves the tappable box 40 design units down from the centre.
            adRect.offset(0, (int) (40f * scaleY));

            for (int i = 0; i < nextPositions.length; ++i) {
                nextPositions[i][0] = nextX + cellSize * (i % 10);
                nextPositions[i][1] = nextY;
            }
            Bitmap s1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.j1);
            jewelFrames[0] = Bitmap.createBitmap(s1, 0, 0, s1.getWidth(), s1.getHeight(), matrix, true);
            if (jewelFrames[0] != s1) s1.recycle();
            Bitmap s2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.j2);
            jewelFrames[1] = Bitmap.createBitmap(s2, 0, 0, s2.getWidth(), s2.getHeight(), matrix, true);
            if (jewelFrames[1] != s2) s2.recycle();
            Bitmap s3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.j3);
            jewelFrames[2] = Bitmap.createBitmap(s3, 0, 0, s3.getWidth(), s3.getHeight(), matrix, true);
            // Game type, level and score are read from GameActivity's static fields. gameType must
            // be set before updateLevel, which branches on it.
            gameType = GameActivity.gameType;
            level = GameActivity.level;
            this.score = GameActivity.score;
            // updateLevel sets levelGoal and the progress bar from the score just read; message 1
            // follows so the score display is refreshed.
            updateLevel(level); //升级级别
            if (handler != null)
                handler.sendEmptyMessage(1);//更新积分
            // cellCount has to be known before resetBoard spawns the drop.
            cellCount = gameType == 1 ? challengeCellCount : infiniteCellCount;
            stopped = false;
            levelLimit = 10;
            groupStack = new Stack();
            // frameDelay must be set before resetBoard, which divides 3000 by it; left at 0, that
            // division would throw ArithmeticException.
            frameDelay = 50; //游戏时的刷新率
            // resetBoard clears these queues and fills tiles and floats, so all four must exist
            // before it is called.
            tileQueue = new LinkedList();
            floatQueue = new LinkedList();
            tileCounter = 0;
            tiles = new Tile[30];
            floats = new FloatingText[30];
            if (GameActivity.soundOn) {
                AudioManager audioMgr = (AudioManager) gameActivity.getSystemService(Context.AUDIO_SERVICE);
                float actVolume = (float) audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxVolume = (float) audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The playback volume is the music stream's current level over its maximum, so 7
                // of 15 gives about 0.47. soundPool stays null when sound is off, and every play
                // call in this class checks for null first.
                volume = actVolume / maxVolume;
                // Up to 50 sounds can play at once.
                soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 1);
                hit1Sound = soundPool.load(gameActivity, R.raw.sound_hit_1, 1);
                hit2Sound = soundPool.load(gameActivity, R.raw.sound_hit_2, 1);
                hit3Sound = soundPool.load(gameActivity, R.raw.sound_hit_3, 1);
                hit4Sound = soundPool.load(gameActivity, R.raw.sound_hit_4, 1);
                loadSound = soundPool.load(gameActivity, R.raw.game_load, 1);
                thunderSound = soundPool.load(gameActivity, R.raw.sound_thunder, 1);
                bombSound = soundPool.load(gameActivity, R.raw.sound_bomb, 1);
                heartBreakSound = soundPool.load(gameActivity, R.raw.heart_break, 1);
                winSound = soundPool.load(gameActivity, R.raw.sound_win, 1);
                startSound = soundPool.load(gameActivity, R.raw.sound_start, 1);
                dropSound = soundPool.load(gameActivity, R.raw.sound_drop, 1);
            }
            // vibrator stays null when vibration is off, and the bomb vibration checks for that.
            if (GameActivity.vibrateOn)
                vibrator = (Vibrator) gameActivity.getSystemService(Context.VIBRATOR_SERVICE);
            // firstLoad is still true during this call, so resetBoard skips its start sound.
            resetBoard();
            // 是否首次加载游戏
            firstLoad = false;
            // A SoundPlayRunnable is posted 150 ms later on a Handler bound to the calling
            // thread's looper.
            new Handler().postDelayed(new SoundPlayRunnable(this), 150L);

        } else {
            // In this branch the board, images and sounds are kept as they are; only the flags are
            // cleared before the thread is restarted.
            initialized = false;
            stopped = false;
        }
        // stopped is false by this point. stopThread copies its argument before it sets the field
        // to true, so after joining any old thread the field is false again for the new one.
        stopThread(stopped);
        gameThread = new Thread(this, "mythread");
        gameThread.start();
        if (handler != null)
            handler.sendEmptyMessage(4);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Each pass runs at most one drop step, one playing step, one level-up frame and one pause
     * frame, in that order, then sleeps so the pass lasts about frameDelay ms. An exception in a
     * pass is printed and the loop goes on. The loop ends once stopped or quitting is set.
     */
    public void run() { //把整体游戏逻辑放在这里进行
        while (!stopped && !quitting) {
            long timeBefore = SystemClock.uptimeMillis();
            try {
                // falling is rechecked from fallReady every frame. A spawned cell enters its
                // column's top slot only on the frame whose tick equals its startFrame. This lets a
                // drop pattern decide entry order, and earlier entries end up lower.
                if (falling) {
                    falling = fallReady;
                    //到了开始帧的格子放入顶行
                    for (int i = 0; i < cellCount; i++) {
                        // The sprite takes top-row slot i % 10 as its id. movedFlags marks it so
                        // the move-down pass later in this frame can carry it toward the bottom.
                        if (incomingCells[i] != null && incomingCells[i].startFrame == frameTick) {
                            incomingCells[i].animating = true;
                            incomingCells[i].setId(i % 10);
                            incomingCells[i].reset();
                            cells[i % 10] = incomingCells[i];
                            incomingCells[i] = null;
                            movedFlags[i % 10] = 1;
                        }
                    }
                    try {
                        // Drop frames draw only the backdrop, board, step and cells. Cells are
                        // drawn with flashing false, and tiles, floating texts and the next row
                        // are left out.
                        canvas = surfaceHolder.lockCanvas();
                        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
                        canvas.drawBitmap(boardBitmap, boardX, boardY, paint);
                        canvas.drawBitmap(stepBitmap, stepX, stepY, paint);

                        for (int i = 0; i < cells.length; ++i) {
                            if (cells[i] != null)
                                cells[i].draw(canvas, paint, animating, false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (canvas != null) {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                        canvas = null;
                    }

                    for (int i = 0; i < cells.length; ++i) {
                        nowTime = SystemClock.uptimeMillis();
                        // A cell counts as landed when its finished flag is set and it is in the
                        // bottom row or has a cell below it. The sound plays only if more than 20
                        // ms have passed since the last landing. Each play lowers soundPriority by
                        // one, and lastDropTime is updated on every landing, whether or not the
                        // sound played.
                        if (cells[i] != null && i <= 79 && cells[i + 10] != null && cells[i].finished
                                || cells[i] != null && i > 79 && cells[i].finished) { //格子落到底时播放掉落音效
                            cells[i].finished = false;
                            if (soundPool != null && nowTime - lastDropTime > 20) {
                                soundPool.play(dropSound, volume, volume, soundPriority--, 0, 1.0f);
                            }
                            lastDropTime = nowTime;
                        }
                    }
                    // A moved cell gets finished set, and the landing check above reads it on the
                    // next frame. Its old slot's flag is cleared, and the rebuild below sets the
                    // flags again from the occupied slots.
                    for (int i = 0; i < movedFlags.length; ++i) {
                        // 下方为空则下移一行
                        if (movedFlags[i] == 1 && cells[i] != null && i <= 79 && cells[i + 10] == null) {
                            cells[i].setId(i + 10);
                            cells[i].reset();
                            cells[i + 10] = cells[i];
                            cells[i + 10].finished = true;
                            cells[i] = null;
                            movedFlags[i] = 0;
                        }
                    }

                    int finishCount = 0;
                    // Counts occupied slots among the last cellCount: slots 40-89 in game type 1,
                    // all 90 otherwise. When the count equals cellCount, every spawned cell has
                    // settled.
                    for (int i = 0; i < cells.length; ++i) {
                        if (cells[i] != null)
                            movedFlags[i] = 1;

                        if (i >= cells.length - cellCount && cells[i] != null)
                            finishCount++;
                    }
                    frameTick++;
                    // The drop is over: play starts, fast mode ends and every move flag is
                    // cleared, so a stale flag cannot affect the next drop.
                    if (finishCount == cellCount) { //所有方块都已落到位，落下动作完成
                        fallReady = false;
                        falling = false;
                        frameTick = 0;
                        playing = true;
                        fastMode = false;
                        for (int i = 0; i < movedFlags.length; i++) {
                            movedFlags[i] = 0;
                        }
                    }
                }
                if (playing) {
                    // The tap is copied from the UI thread's field, and touchIndex is reset so the
                    // same tap is not handled twice.
                    clickedIndex = this.touchIndex;
                    currentIndex = clickedIndex;
                    touchIndex = -1;
                    // findGroup stops counting once it reaches 3. If it ends below 3, the tap does
                    // not clear anything and also breaks the current chain.
                    if (currentIndex != -1 && cells[currentIndex] != null) {
                        groupSize = 1;
                        cells[currentIndex].selected = true;
                        groupStack.push(currentIndex);
                        findGroup();
                        // A failed tap sets chainTimer to -1 and chainLevel to 0, so the next
                        // successful clear starts a new chain at level 1.
                        if (groupSize < 3) {
                            chainTimer = -1;
                            chainLevel = 0;
                        }
                    } else {
                        clickedIndex = -1;
                    }
                    // findGroup can leave part of its path on the stack, so it is emptied before
                    // clearGroup uses it. The selected marks are cleared later in the frame.
                    groupStack.clear();
                    currentIndex = clickedIndex;
                    // When no cell was tapped, groupSize is still 1 from the reset at the end of
                    // the previous frame, so this block is skipped.
                    if (groupSize >= 3) { //点中效果
                        // Every clear reopens the chain window and raises chainLevel. chainCount
                        // starts at 1 for the tapped cell, and clearGroup adds one for each other
                        // cell it reaches.
                        chainTimer = chainTimerMax;
                        chainLevel++;
                        chainCount = 1;
                        // A tapped cell that already holds a bomb (state 1) or thunder (state 2)
                        // is queued as a tile at its own slot before its state is cleared.
                        if (cells[currentIndex].state == 1) { //炸弹
                            tileQueue.offer(new Tile(gameActivity, 1, currentIndex, ++tileCounter));
                        } else if (cells[currentIndex].state == 2) { //闪电
                            tileQueue.offer(new Tile(gameActivity, 2, currentIndex, ++tileCounter));
                        }
                        // playingFrames is both clearGroup's visited mark and the cue for the
                        // cell's clear frames. Marking the tapped cell first keeps clearGroup from
                        // counting it twice.
                        cells[currentIndex].playingFrames = true;
                        cells[currentIndex].state = 0; //解除状态
						
						/*
						 * 这个方法是递归方法，因此必须在本循环外push 待选区
						 */
                        groupStack.push(currentIndex);
                        // After the flood fill, the tapped cell, already set to play its frames,
                        // may get a new state; the cleanup pass keeps it because that state is not
                        // 0. Even levels need 8 cells for thunder and 4 for a bomb; odd levels
                        // need 10 and 6. A 9-cell clear makes a bomb on level 3 and thunder on
                        // level 4.
                        clearGroup();
                        // 产生特殊技
                        if (chainCount >= 8 && level % 2 == 0) {
                            cells[clickedIndex].state = 2;
                        } else if (chainCount >= 4 && level % 2 == 0) {
                            cells[clickedIndex].state = 1;
                        } else if (chainCount >= 10 && level % 2 != 0) {
                            cells[clickedIndex].state = 2;
                        } else if (chainCount >= 6 && level % 2 != 0) {
                            cells[clickedIndex].state = 1;
                        }
                        if (soundPool != null) {
                            // The hit sound follows chainLevel: 1-5, 6-10, 11-15, and 16 and up
                            // each use the next sound.
                            if (chainLevel <= 5) {
                                soundPool.play(hit1Sound, volume, volume, 1, 0, 1.0f);
                            } else if (chainLevel <= 10) {
                                soundPool.play(hit2Sound, volume, volume, 1, 0, 1.0f);
                            } else if (chainLevel <= 15) {
                                soundPool.play(hit3Sound, volume, volume, 1, 0, 1.0f);
                            } else {
                                soundPool.play(hit4Sound, volume, volume, 1, 0, 1.0f);
                            }
                        }
                    }
                    // Resets the shared search fields so the tile, gravity and move checks below
                    // start from a clean state.
                    currentIndex = -1;
                    groupSize = 1;
                    groupStack.clear();

                    comboCounter++;
                    // Every fourth frame with tiles queued, multiplier rises and animating is set,
                    // even when the last tile slot is busy and nothing fires. A window that finds
                    // the queue empty resets multiplier, so only tiles fired back to back raise
                    // it.
                    if (comboCounter > 3 && !tileQueue.isEmpty()) {
                        comboCounter = 0;
                        multiplier++;
                        animating = true;
                        // A tile fires only when the last slot of tiles is inactive. The sort
                        // afterwards, in the order Tile defines, decides which slot is last on the
                        // next try.
                        if (!tiles[tiles.length - 1].active) {
                            // 替换或新增
                            tiles[tiles.length - 1] = (Tile) tileQueue.poll();
                            // removeAround nulls the affected slots at once and queues any
                            // specials it hits. Its count of cells that were not already clearing
                            // is kept in pendingScore for scoring.
                            tiles[tiles.length - 1].active = true;
                            pendingScore = removeAround(tiles[tiles.length - 1].getId(), tiles[tiles.length - 1].kind);
                            // The id and kind are read before Arrays.sort, which may move the
                            // fired tile to another slot.
                            int firedId = tiles[tiles.length - 1].getId();
                            int firedKind = tiles[tiles.length - 1].kind;
                            if (soundPool != null && tiles[tiles.length - 1].kind == 1) {
                                soundPool.play(bombSound, volume, volume, 2, 0, 1.0f);
                            } else if (soundPool != null && tiles[tiles.length - 1].kind == 2) {
                                soundPool.play(thunderSound, volume, volume, 2, 0, 1.0f);
                            }
                            if (vibrator != null && tiles[tiles.length - 1].kind == 1) {
                                // Only bombs vibrate; thunder plays its sound alone.
                                vibrator.vibrate(vibratePattern, -1);
                            }
                            Arrays.sort(tiles);
                            // The tap side of computeScore is turned off with -1. A bomb that
                            // removed 6 cells at multiplier 2 scores (6 * 6 * 10 + 1000) * 2 =
                            // 2720.
                            score += computeScore(-1, 0, firedId, pendingScore, firedKind, -1);
                            if (handler != null)
                                handler.sendEmptyMessage(1);
                        }
                    } else if (comboCounter > 3 && tileQueue.isEmpty()) {
                        // reset combo
                        comboCounter = 0;
                        // The queue was empty for a whole window, so the back-to-back tile run
                        // ends.
                        multiplier = 0;
                    }
                    if (chainCount >= 3) {
                        // chainCount is above 1 only on a frame where a clear happened, because it
                        // is reset to 1 at the end of each playing frame.
                        score += computeScore(clickedIndex, chainCount,
                                -1, 0, -1, chainLevel); //计算得分
                        if (handler != null)
                            handler.sendEmptyMessage(1); //发布积分
                    }
                    // pull out floating tiles from queue
                    if (!floatQueue.isEmpty() && !floats[floats.length - 1].isDone()) {
                        // At most one floating text leaves the queue per frame, and only while the
                        // last slot's isDone() is false.
                        floats[floats.length - 1] = (FloatingText) floatQueue.poll();
                        floats[floats.length - 1].finish();
                        Arrays.sort(floats);
                    }
                    if (!animating) { //特殊技动画播放时不移动格子
                        // The pass runs in ascending slot order, so a cell can fall several rows
                        // in one pass. A cell moved from slot 5 to 15 is reached again at 15 and
                        // moves to 25 if that slot is empty, so each column settles within one
                        // frame.
                        movement = 1;
                        for (int i = 0; i < cells.length; ++i) {
                            // cell 下方可移动位置
                            if (cells[i] != null) {
                                int next = i + 10;
                                if (i + 10 < cells.length && cells[next] == null) {
                                    movement = 2;
                                    cells[next] = cells[i];
                                    cells[i] = null;
                                    cells[next].setId(next);
                                    cells[next].reset();
                                }
                            }
                        }
                        // && binds tighter than ||, so game type 1 rises when dropCounter reaches
                        // dropLimit, and game type 2 rises whenever canMove is false.
                        if (dropCounter >= dropLimit && gameType == 1 || gameType == 2 && !canMove) {
                            // topCount drops by one for each top-row column that gets checked.
                            // hasGroupOf3 stays true only if every checked column still has a
                            // group of three, and it also stays true when nothing was checked.
                            int topCount = 10;
                            boolean hasGroupOf3 = true;
                            for (int i = 0; i < 10; ++i) {
                                // 顶行有格子时检查该列是否还能消除
                                if (cells[i] != null && !flashing && !locked && gameType == 1) {
                                    // hasMove is called only in game type 1 and only while neither
                                    // flashing nor locked is set, so each warning runs the check
                                    // once.
                                    hasGroupOf3 &= hasMove(i);
                                    topCount--;
                                }
                            }
                            // hasMove changes the shared search fields, so they are reset here.
                            currentIndex = -1;
                            groupSize = 1;
                            groupStack.clear();
                            if (topCount < 10) {
                                // Any checked top-row cell starts the warning: the board flashes,
                                // locks and queues the heartbeat sound, and the rise below is held
                                // back while flashing lasts.
                                flashing = true;
                                locked = true;
                                heartbeatPending = true;
                            }
                            if (!hasGroupOf3) {
                                // A column with no group cancels the warning at once, so the rise
                                // below goes ahead in this same frame.
                                flashing = false;
                                locked = false;
                                heartbeatPending = false;
                            }
                            if (soundPool != null && flashing && heartbeatPending) {
                                // heartbeatPending is cleared after one play, so the sound plays
                                // once per warning.
                                soundPool.play(heartBreakSound, volume, volume, 1, 0, 1.0f);
                                heartbeatPending = false;
                            }
                            // 整体上移一行，并加入下一行
                            if (!flashing) {
                                // Ascending order matters: slot i - 10 has already been moved up
                                // or emptied earlier in the pass before cell i is copied into it.
                                // Moving upward in descending order would overwrite cells.
                                for (int i = 0; i < cells.length; ++i) {
                                    int temp = i - 10;
                                    // In game type 1, top-row cells have nowhere to go and are
                                    // dropped. If every column passed the warning check, dropping
                                    // them ends the game: flashing then ran out with locked still
                                    // set, so the check was skipped and hasGroupOf3 stayed true.
                                    if (cells[i] != null && temp >= 0) {
                                        movement = 2;
                                        cells[temp] = cells[i];
                                        cells[i] = null;
                                        cells[temp].setId(temp);
                                        cells[temp].reset();
                                    } else if (cells[i] != null && temp < 0 && !gameOver && gameType == 1) {
                                        cells[i] = null;
                                        // stopped ends run() after this pass, and message 3 goes
                                        // to the handler.
                                        if (hasGroupOf3) {
                                            // 顶行被挤出，游戏结束
                                            stopped = true;
                                            gameOver = true;
                                            if (handler != null)
                                                handler.sendEmptyMessage(3);
                                        }
                                    }
                                }

                                for (int i = 0; i < nextCells.length; ++i) {
                                    // The next row becomes the new bottom row. nextCells never
                                    // holds null here, because resetBoard and this loop refill
                                    // every entry; a null would throw at setId.
                                    cells[i + 80] = nextCells[i];
                                    cells[i + 80].setId(i + 80);
                                    cells[i + 80].reset();
                                    int typeIndex = (i % 10) <= 4 ? 1 : 2;
                                    // typeIndex is 1 for columns 0-4 and 2 for columns 5-9;
                                    // random.nextInt(3) gives 0, 1 or 2.
                                    nextCells[i] = new AnimatedSprite(gameActivity,
                                        nextPositions[i][0], nextPositions[i][1],
                                        random.nextInt(3), 0, true, typeIndex, cellSize);
                                }

                                dropCounter = 0;
                                // At level 5 the next rise comes after 60 - 15 = 45 counted
                                // frames, at level 14 after 18, and from level 15 on after a fixed
                                // 16.
                                dropLimit = level < 15 ? (3000 / frameDelay - 3 * level) : 16; //与level挂钩
                                if (soundPool != null) {
                                    soundPool.play(loadSound, volume, volume, 2, 0, 1.0f);
                                }
                                locked = false;
                            }
                        }

                        if (movement == 1) { //没有格子下落时，向中间靠拢
                            // movement is still 1, so no cell fell this frame, and any column
                            // whose bottom slot is empty must therefore be empty all the way up.
                            // That is why the shift below can move whole columns into it without
                            // overwriting. If bottom slot 83 is empty, left is 3 and every cell in
                            // columns 0-2 moves one column right.
                            int left = findEmptyLeft();
                            int right = findEmptyRight();
                            if (left != -1 || right != -1) {
                                for (int i = 0; i < cells.length; ++i) {
                                    // A value of -1 from either finder matches no column, so that
                                    // half of the board stays still.
                                    if (left <= 4 && cells[i] != null && i % 10 < left) { //向右移
                                        incomingCells[i + 1] = cells[i];
                                        incomingCells[i + 1].setId(i + 1);
                                        incomingCells[i + 1].reset();
                                        cells[i] = null;
                                    }

                                    if (right > 4 && cells[i] != null && i % 10 > right) { //向左移
                                        incomingCells[i - 1] = cells[i];
                                        incomingCells[i - 1].setId(i - 1);
                                        incomingCells[i - 1].reset();
                                        cells[i] = null;
                                    }
                                }

                                // The shifted cells go back into the board only after every move
                                // is decided, so a cell moved right is not picked up and moved
                                // again when the loop reaches its new slot.
                                for (int i = 0; i < incomingCells.length; ++i) {
                                    if (incomingCells[i] != null) {
                                        cells[i] = incomingCells[i];
                                    }
                                }
                            }
                        }
                    }
                    try {
                        canvas = surfaceHolder.lockCanvas();
                        // Playing frames draw the backdrop, board and step, then cells, tile
                        // effects, floating texts and the next row, with the water layer last on
                        // top.
                        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
                        canvas.drawBitmap(boardBitmap, boardX, boardY, paint);
                        canvas.drawBitmap(stepBitmap, stepX, stepY, paint);

                        for (int i = 0; i < cells.length; ++i) {
                            if (cells[i] != null) {
                                cells[i].draw(canvas, paint, animating, flashing);
                            }
                        }
                        if (animating) {
                            for (int i = 0; i < tiles.length; ++i) {
                                if (tiles[i].active) {
                                    Tile tile = tiles[i];
                                    switch (tile.kind) {
                                        case 1: //炸弹
                                            // Each animation frame is shown for two ticks (bombTick
                                            // / 2). The bomb is centred on its cell: x = cellX -
                                            // frameWidth / 2 + cellSize / 2.
                                            canvas.drawBitmap(bombFrames[tile.bombTick / 2],
                                                    cellPositions[tile.index][0] - bombFrames[0].getWidth() / 2 + cellSize / 2,
                                                    cellPositions[tile.index][1] - bombFrames[0].getHeight() / 2 + cellSize / 2,
                                                    paint);
                                            tile.bombTick++;
                                            break;
                                        case 2: //闪电（整行与整列）
                                            // Thunder also advances on two ticks per frame (thunderTick
                                            // / 2). The horizontal strip starts at the row's first
                                            // cell and is centred on the row. The vertical strip
                                            // starts at the column's top cell.
                                            canvas.drawBitmap(thunderHFrames[tile.thunderTick / 2], boardRect.left,
                                                    cellPositions[tile.index / 10 * 10][1]
                                                            - (thunderHFrames[tile.thunderTick / 2].getHeight() - cellSize) / 2,
                                                    paint);
                                            canvas.drawBitmap(thunderVFrames[tile.thunderTick / 2],
                                                    cellPositions[tile.index % 10][0]
                                                            - (thunderVFrames[tile.thunderTick / 2].getWidth() - cellSize) / 2,
                                                    cellPositions[tile.index % 10][1], paint);
                                            tile.thunderTick++;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        // Only entries whose done field is true are drawn; the placeholders
                        // created in resetBoard are skipped by that test.
                        for (int i = 0; i < floats.length; ++i) {
                            if (floats[i].done) {
                                floats[i].draw(canvas, paint);
                            }
                        }
                        // nextCells is drawn without a null check, which relies on every entry
                        // being filled.
                        for (int i = 0; i < nextCells.length; ++i) {
                            nextCells[i].draw(canvas, paint, false, false);
                        }
                        if (gameType == 1) {
                            canvas.save();
                            canvas.clipRect(nextX, nextY, nextX + stepBitmap.getWidth(),
                                    nextY + stepBitmap.getHeight());
                            // The water image rises with dropCounter / dropLimit and is clipped to
                            // the next-row area. At 30 of 60 it is shifted up by half its height.
                            canvas.drawBitmap(waterBitmap, nextX,
                                    nextY - (float) dropCounter / dropLimit * waterBitmap.getHeight(), paint);
                            canvas.restore();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (canvas != null) {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                        canvas = null;
                    }


                    // Once a clearing cell has shown its frames, it is removed if its state is 0.
                    // If it was just made a bomb or thunder, it stays, and its frames stop and
                    // rewind.
                    for (int i = 0; i < cells.length; ++i) {
                        if (cells[i] != null && cells[i].frameIndex >= v1Frames.length &&
                                cells[i].state == 0) {
                            cells[i] = null;
                        } else if (cells[i] != null && cells[i].frameIndex >= v1Frames.length &&
                                cells[i].state != 0) {
                            cells[i].playingFrames = false;
                            cells[i].frameIndex = 0;
                        }
                    }
                    // During play incomingCells holds only the sideways shift, so it is emptied
                    // every frame.
                    for (int i = 0; i < incomingCells.length; ++i) {
                        incomingCells[i] = null;
                    }
                    // 动画播放完的特殊技不再显示
                    if (animating) {
                        // Counts tiles that are no longer animating. A tile stops once thunderTick
                        // or bombTick reaches tickLimit. animating clears only when no tile is left
                        // active, and until then cells do not fall or shift.
                        int inactiveCount = tiles.length;
                        // A tile stays active until one of its ticks reaches tickLimit; animating
                        // drops only when all 30 slots are inactive.
                        for (int i = 0; i < tiles.length; ++i) {
                            if (tiles[i].active && (tiles[i].thunderTick >= tiles[i].tickLimit
                                    || tiles[i].bombTick >= tiles[i].tickLimit)) {
                                tiles[i].active = false;
                            }
                            if (tiles[i].active) {
                                inactiveCount--;
                            }
                        }
                        if (inactiveCount == tiles.length) {
                            animating = false;
                        }
                    }
                    // Resetting chainCount to 1 keeps the scoring check from firing again on a
                    // frame with no clear.
                    chainCount = 1;
                    pendingScore = 0;

                    // 判断是否升级
                    if (score >= levelGoal && !animating) {
                        // Waits until no tile animation runs. The level goes up by one, and if the
                        // score is already past that level's goal too, findLevel jumps ahead. At
                        // level 0 with 60000 points, level 1's goal of 56000 is passed, so
                        // findLevel returns 2, whose goal is 104000.
                        showLevelUp = true;
                        playing = false; //等升级动画播放完，再开启playing
                        level++;
                        // findLevel stops at levelLimit, so this jump never lands above 10.
                        if (!isBelowThreshold(level, score, gameType)) {
                            level = findLevel(score, gameType);
                        }
                        // levelGoal and the progress bar move to the new level. The board is
                        // rebuilt for it only after the level-up animation ends.
                        updateLevel(level); //把levelGoal更新了
                        if (handler != null)
                            handler.sendEmptyMessage(2);
                        if (soundPool != null) {
                            soundPool.play(winSound, volume, volume, 4, 0, 1.0f);
                        }
                        if (handler != null)
                            handler.sendEmptyMessage(4);
                    }

                    int emptyCount = 0;
                    int topEmptyCount = 0;
                    // topEmptyCount counts empty top-row slots only while flashing. In game type
                    // 2, emptyCount counts empty top-row slots, and any occupied one sets canMove
                    // for the moment.
                    for (int i = 0; i < 10; ++i) {
                        if (cells[i] == null && flashing)
                            topEmptyCount++;
                        if (cells[i] != null && gameType == 2) {
                            canMove = true;
                        } else if (cells[i] == null && gameType == 2) {
                            emptyCount++;
                        }
                    }
                    if (topEmptyCount == 10) {
                        flashing = false;
                        flashCounter = 0;
                    }

                    if (gameType == 2 && emptyCount == 10) {//顶行全空
                        canMove = false;
                    } else if (gameType == 2 && emptyCount < 10) {
                        // Game type 2 needs some group of three anywhere on the board. The scan
                        // stops at the first occupied slot from which findGroup reaches 3, and
                        // canMove ends false only if none does. The selected marks are not cleared
                        // between starts.
                        for (int i = 0; i < cells.length; ++i) {
                            if (cells[i] != null) {

                                groupStack.clear();
                                groupSize = 1;
                                currentIndex = i;
                                groupStack.push(currentIndex);
                                cells[i].selected = true;
                                findGroup();
                                if (groupSize >= 3) {
                                    canMove = true;
                                    i = cells.length; // groupSize OK, end the loop
                                } else {
                                    canMove = false;
                                }
                            }
                        }
                    }
                    currentIndex = -1;
                    groupSize = 1;
                    groupStack.clear();
                    // Both group searches leave selected set as their visited mark, so every cell
                    // must be cleared before the next search.
                    for (int i = 0; i < cells.length; ++i) {
                        if (cells[i] != null) {
                            cells[i].selected = false;
                        }
                    }

                    if (flashing && gameType == 1 && !animating) {
                        // The warning flashes for 60 counted frames, about 3 s at 50 ms, then
                        // stops.
                        flashCounter++;
                        if (flashCounter >= 60) {
                            flashing = false;
                        }
                    }

                    if (!animating && !flashing && gameType == 1) {
                        // dropCounter only advances while no tile animates and no warning flashes,
                        // so both pause the timer for the next rise.
                        dropCounter++;

                        int emptyCellCount = 0;
                        for (int i = 0; i < 50; ++i) {
                            if (cells[i] == null)
                                emptyCellCount++;
                        }

                        // If slots 0-49, the top five rows, are all empty, dropLimit falls to 10,
                        // so the next rise comes as soon as dropCounter reaches 10.
                        if (emptyCellCount >= 50) {
                            dropLimit = 10;
                        }
                    }
                    // The chain window runs only while no tile animates, so a long tile run does
                    // not close a chain.
                    if (!animating && --chainTimer < 0) {
                        chainLevel = 0;
                        chainTimer = -1;
                    }
                }
                // Display level up animation
                if (showLevelUp) {
                    try {
                        // The level-up frame draws the backdrop, board and step, with no cells,
                        // plus the image at this frame's x offset.
                        canvas = surfaceHolder.lockCanvas();
                        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
                        canvas.drawBitmap(boardBitmap, boardX, boardY, paint);
                        canvas.drawBitmap(stepBitmap, stepX, stepY, paint);
                        canvas.drawBitmap(levelUpBitmap,
                                levelUpOffsets[levelUpFrame], levelUpY, paint);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (canvas != null) {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                        canvas = null;
                    }

                    // With 23 offsets at 50 ms each, the animation lasts about 1.15 s.
                    levelUpFrame++;

                    // 23 offsets at one per frame. The image slides in over 4 frames, holds for
                    // 15, then slides out over 4. Afterwards the board is rebuilt and a new drop
                    // starts, and playing is set again only when that drop lands.
                    if (levelUpFrame >= levelUpOffsets.length) {
                        // The new board uses the new level's image parity and dropLimit. playing
                        // stays false until this drop lands.
                        showLevelUp = false;
                        resetBoard();
                        fallReady = true;
                        falling = true;
                    }
                }
                // 暂停界面
                if (showAd) {
                    try {
                        canvas = surfaceHolder.lockCanvas();
                        // The pause image is stretched over boardRect, and the icon from
                        // Mainmenu.popTask is drawn into adRect, the area onTouchEvent tests.
                        canvas.drawBitmap(pauseBitmap, null, boardRect, paint);
                        canvas.drawBitmap(Mainmenu.popTask.getIcon(), null, adRect, paint);
                        // If the displayed task's id differs, its id, title and more are copied
                        // into popData, so a tap opens the id that is on screen.
                        if (!Mainmenu.popTask.getId().equals(Mainmenu.popData.getId())) {
                            Mainmenu.popData.setId(Mainmenu.popTask.getId())
                                    .setTitle(Mainmenu.popTask.getTitle())
                                    .setMore(Mainmenu.popTask.getMore());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (canvas != null) {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                        canvas = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            long timeAfter = SystemClock.uptimeMillis();
            // Sleeps for what is left of the frame budget. If the work took 12 ms, a 50 ms frame
            // sleeps 38, and a pass slower than the budget does not sleep at all.
            int actualDelay = (int) ((fastMode ? 30 : frameDelay) -
                    Math.abs(timeAfter - timeBefore));
            if (actualDelay <= 0) actualDelay = 0;
            try {
                Thread.sleep(actualDelay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only a quit that did not also stop gets the final frame. drawFinalFrame then sets
        // stopped and clears quitting.
        if (quitting && !stopped) {
            drawFinalFrame();
        }
    }

    private int soundPriority; //掉落音效的优先度
    /**
     * The time of the current landing check in run(), compared with lastDropTime to space drop
     * sounds at least 20 ms apart.
     */
    private long nowTime;
    private long lastDropTime; //上次播放掉落音效的时间
    /**
     * Built in surfaceCreated and reused by resetBoard, so each new board image gets the same
     * scale as everything else.
     */
    private Matrix matrix;
    /**
     * Drawn first in every drop, playing and level-up frame, at the origin.
     */
    private Bitmap backgroundBitmap;
    /**
     * Null when sound is off or after recycleAll; every play call in this class tests for null
     * first.
     */
    SoundPool soundPool;
    private int hit1Sound;
    private int hit2Sound;
    private int hit3Sound;
    private int hit4Sound;
    private int loadSound;
    private int thunderSound;
    private int bombSound;
    private int heartBreakSound;
    private int winSound;
    /**
     * Package-private, unlike the other sound ids; resetBoard plays it except during the first
     * load.
     */
    int startSound;
    private int dropSound;
    private boolean heartbeatPending; //待播放心跳音效

    /**
     * Builds a fresh board for the current level and gameType and puts the view into drop mode. It
     * clears every slot, spawns cellCount sprites above the top row with start frames from a
     * random table, builds a new next row, and resets the counters and flags. restart stops the
     * thread before calling it, and run() calls it from the game thread itself.
     */
    private void resetBoard() {
        if (boardBitmap != null) {
            boardBitmap.recycle();
        }
        boardBitmap = null;
        // Even levels use one board image and odd levels the other, so the board's look alternates
        // with each level.
        if (level % 2 == 0) {
            Bitmap source = BitmapFactory.decodeResource(this.getResources(), R.drawable.gamemainplace);
            boardBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
            if (boardBitmap != source) source.recycle();
        } else {
            Bitmap source = BitmapFactory.decodeResource(this.getResources(), R.drawable.gamemainplace1);
            boardBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
            if (boardBitmap != source) source.recycle();
        }

        fastMode = false;
        tileQueue.clear(); //必须赋空再进入游戏
        floatQueue.clear();
        for (int i = 0; i < cells.length; ++i) {
            cells[i] = null;
        }
        // A random table is drawn on each call. In game type 2, the one-cell-per-frame serpentine
        // tables B and C also switch on 30 ms frames.
        int patternIndex = random.nextInt(patterns.length); //随机选择掉落模式
        if (gameType == 2 && (patternIndex == 1 || patternIndex == 2)) { //游戏2加速
            fastMode = true;
        }
        pattern = (int[]) patterns[patternIndex];
        for (int i = 0; i < cellCount; ++i) {
            int typeIndex = (i % 10) <= 4 ? 1 : 2;
            // Every spawn starts in column i % 10, one pixel plus one cell height above the top
            // row. pattern[i] decides when run() moves it in.
            incomingCells[i] = new AnimatedSprite(gameActivity, cellPositions[i % 10][0],
                cellPositions[0][1] - 1 - cellSize, random.nextInt(3), pattern[i], false,
                typeIndex, cellSize);
        }
        // The next row is refilled as well, which keeps the rule that no entry of nextCells is
        // null.
        for (int i = 0; i < nextCells.length; ++i) {
            int typeIndex = (i % 10) <= 4 ? 1 : 2;
            nextCells[i] = new AnimatedSprite(gameActivity, nextPositions[i][0],
                nextPositions[i][1], random.nextInt(3), 0, true, typeIndex, cellSize);
        }

        frameTick = 0;
        fallReady = true;
        falling = fallReady;
        clickedIndex = -1;
        touchIndex = -1;
        currentIndex = -1;
        chainCount = 1;
        groupSize = 1;
        movement = 0;
        dropCounter = 0;
        // At level 0 both limits are 60 frames, about 3 s at 50 ms; each level takes 3 frames off
        // until level 15, where both become 16.
        dropLimit = level < 15 ? (3000 / frameDelay - 3 * level) : 16; //与level挂钩
        chainTimerMax = level < 15 ? (3000 / frameDelay - 3 * level) : 16; //与level挂钩
        idle = false;
        heartbeatPending = false;
        // Fills all 30 slots with placeholders of kind -1 at index -1, so run() can read each
        // tile's fields without null checks.
        for (int i = 0; i < tiles.length; ++i) {
            tiles[i] = new Tile(gameActivity, -1, -1, ++tileCounter);
        }
        // Floating-text placeholders at slot -1, so the draw loop can test done on every entry.
        for (int i = 0; i < floats.length; ++i) {
            floats[i] = new FloatingText(-1, 0, ++tileCounter, -1);
        }
        animating = false;
        pendingCount = 0;
        pendingScore = 0;
        showAd = false;
        showLevelUp = false;
        initialized = false;
        playing = false;
        flashing = false;
        flashCounter = 0;
        locked = false;
        gameOver = false;
        quitting = false;
        canMove = true;
        levelUpFrame = 0;
        soundPriority = 1000;
        multiplier = 0;
        chainLevel = 0;
        chainTimer = 0;
        // The start sound plays on every rebuild after the first.
        if (soundPool != null && !firstLoad) {
            soundPool.play(startSound, volume, volume, 1, 0, 1.0f);
        }


        // Clears GameActivity's static resetPending flag and marks the view ready for touches.
        GameActivity.resetPending = false;
        ready = true;
    }

    /**
     * Draws only the board cells and the next row, with no backdrop, then sets stopped and clears
     * quitting. run() calls it after its loop ends because quitting was set.
     */
    private void drawFinalFrame() {
        // draw final frame (game over)
        try {
            canvas = surfaceHolder.lockCanvas();
            for (int i = 0; i < cells.length; ++i) {
                if (cells[i] != null) {
                    cells[i].draw(canvas, paint, false, false);
                }
            }
            for (int i = 0; i < nextCells.length; ++i) {
                if (nextCells[i] != null) {
                    nextCells[i].draw(canvas, paint, false, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            canvas = null;
        }
        stopped = true;
        quitting = false;
    }

    /**
     * Depth-first search over same-type neighbours, checked in the order up, left, down, right.
     * The selected flag marks a cell as visited, so callers must clear it afterwards. groupSize is
     * checked only on entry. One call can still add several neighbours after reaching 2, so the
     * result can exceed 3. Callers therefore test with >= 3, never == 3. currentIndex and
     * groupStack are shared fields: the caller must push the start index before the first call.
     */
    private void findGroup() { //从当前格子起递归查找相连的同色格子（找到3个为止）
        // The search never grows past the cell where groupSize first reached 3, because every
        // nested call tests that on entry.
        if (groupSize < 3) {
            if (currentIndex - 10 >= 0 && cells[currentIndex - 10] != null &&
                    !cells[currentIndex - 10].selected &&
                    cells[currentIndex - 10].jewelType ==
                            cells[currentIndex].jewelType) { //上
                currentIndex -= 10;
                groupStack.push(currentIndex);
                cells[currentIndex].selected = true; //selected是已选中的标识
                groupSize++;
                findGroup();
            }
            // (currentIndex - 1) % 10 != 9 keeps the left step from wrapping to the previous row:
            // from slot 40 in column 0, slot 39 in column 9 is skipped.
            if (currentIndex - 1 >= 0 && (currentIndex - 1) % 10 != 9 && cells[currentIndex - 1] != null &&
                    !cells[currentIndex - 1].selected &&
                    cells[currentIndex - 1].jewelType ==
                            cells[currentIndex].jewelType) { //左
                currentIndex--;
                groupStack.push(currentIndex);
                cells[currentIndex].selected = true;
                groupSize++;
                findGroup();
            }
            if (currentIndex + 10 < cells.length && cells[currentIndex + 10] != null &&
                    !cells[currentIndex + 10].selected &&
                    cells[currentIndex + 10].jewelType ==
                            cells[currentIndex].jewelType) { //下
                currentIndex += 10;
                groupStack.push(currentIndex);
                cells[currentIndex].selected = true;
                groupSize++;
                findGroup();
            }
            // (currentIndex + 1) % 10 != 0 keeps the right step from wrapping to the next row:
            // from slot 49, slot 50 is skipped.
            if (currentIndex + 1 < cells.length && (currentIndex + 1) % 10 != 0 && cells[currentIndex + 1] != null &&
                    !cells[currentIndex + 1].selected &&
                    cells[currentIndex + 1].jewelType ==
                            cells[currentIndex].jewelType) { //右
                currentIndex++;
                groupStack.push(currentIndex);
                cells[currentIndex].selected = true;
                groupSize++;
                findGroup();
            }
            // Pops this cell and sets currentIndex back to the entry below it, which is how a
            // nested call hands control back to its parent cell. If the starting index is popped,
            // currentIndex is left where it is.
            if (!groupStack.isEmpty()) {
                groupStack.pop();
                if (!groupStack.isEmpty()) {
                    currentIndex = (Integer) groupStack.lastElement();
                }
            }
        }
    }

    /**
     * Unlike findGroup, this has no size cap and uses playingFrames as its visited mark, so it
     * flood-fills the whole connected group. Every cell reached adds one to chainCount. Its bomb
     * or thunder state is queued in tileQueue and then cleared to 0. Recursion depth can reach the
     * number of cells in the group, at most 90.
     */
    private void clearGroup() {
        // 递归消除相连的同色格子，并把其中的特殊技加入队列
        if (currentIndex - 10 >= 0 && cells[currentIndex - 10] != null &&
                !cells[currentIndex - 10].playingFrames &&
                cells[currentIndex - 10].jewelType ==
                        cells[currentIndex].jewelType
                ) { //上
            currentIndex -= 10;
            groupStack.push(currentIndex);
            // Specials inside the group are queued at their own slots, so one clear can queue
            // several tiles; they fire later, one per window.
            if (cells[currentIndex].state == 1) {
                tileQueue.offer(new Tile(gameActivity, 1, currentIndex, ++tileCounter));
            } else if (cells[currentIndex].state ==
                    2) {
                tileQueue.offer(new Tile(gameActivity, 2, currentIndex, ++tileCounter));
            }
            cells[currentIndex].playingFrames = true;
            cells[currentIndex].state = 0;
            chainCount++;
            clearGroup();
        }
        if (currentIndex - 1 >= 0 && (currentIndex - 1) % 10 != 9 && cells[currentIndex - 1] != null &&
                !cells[currentIndex - 1].playingFrames &&
                cells[currentIndex - 1].jewelType ==
                        cells[currentIndex].jewelType) { //左
            currentIndex--;
            groupStack.push(currentIndex);
            if (cells[currentIndex].state == 1) {
                tileQueue.offer(new Tile(gameActivity, 1, currentIndex, ++tileCounter));
            } else if (cells[currentIndex].state ==
                    2) {
                tileQueue.offer(new Tile(gameActivity, 2, currentIndex, ++tileCounter));
            }
            cells[currentIndex].playingFrames = true;
            cells[currentIndex].state = 0;
            chainCount++;
            clearGroup();
        }
        if (currentIndex + 10 < cells.length && cells[currentIndex + 10] != null &&
                !cells[currentIndex + 10].playingFrames &&
                cells[currentIndex + 10].jewelType ==
                        cells[currentIndex].jewelType) { //下
            currentIndex += 10;
            groupStack.push(currentIndex);
            if (cells[currentIndex].state == 1) {
                tileQueue.offer(new Tile(gameActivity, 1, currentIndex, ++tileCounter));
            } else if (cells[currentIndex].state ==
                    2) {
                tileQueue.offer(new Tile(gameActivity, 2, currentIndex, ++tileCounter));
            }
            cells[currentIndex].playingFrames = true;
            cells[currentIndex].state = 0;
            chainCount++;
            clearGroup();
        }
        if (currentIndex + 1 < cells.length && (currentIndex + 1) % 10 != 0 && cells[currentIndex + 1] != null &&
                !cells[currentIndex + 1].playingFrames &&
                cells[currentIndex + 1].jewelType ==
                        cells[currentIndex].jewelType) { //右
            currentIndex++;
            groupStack.push(currentIndex);
            if (cells[currentIndex].state == 1) {
                tileQueue.offer(new Tile(gameActivity, 1, currentIndex, ++tileCounter));
            } else if (cells[currentIndex].state ==
                    2) {
                tileQueue.offer(new Tile(gameActivity, 2, currentIndex, ++tileCounter));
            }
            cells[currentIndex].playingFrames = true;
            cells[currentIndex].state = 0;
            chainCount++;
            clearGroup();
        }
        // Same backtrack as findGroup: pop this cell, then restore currentIndex to the parent
        // still on the stack.
        if (!groupStack.isEmpty()) {
            groupStack.pop();
            if (!groupStack.isEmpty()) {
                currentIndex = (Integer) groupStack.lastElement();
            }
        }
    }

    /**
     * Checks bottom-row slots 84 down to 80 and returns the first empty column, 4 to 0, or -1 when
     * that half is full.
     */
    private int findEmptyLeft() { //底行左半边最靠右的空位
        for (int i = 4; i >= 0; --i) {
            if (cells[i + 10 * 8] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks bottom-row slots 85 up to 89 and returns the first empty column, 5 to 9, or -1 when
     * that half is full.
     */
    private int findEmptyRight() { //底行右半边最靠左的空位
        for (int i = 5; i < 10; ++i) {
            if (cells[i + 10 * 8] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike a tap clear, which lets the clear frames play, this nulls the hit slots at once. It
     * returns how many hit cells were not already playing their clear frames, and it queues any
     * bomb or thunder it hits, so specials set each other off.
     */
    private int removeAround(int index, int kind) {
        int removed = 0;
        for (int i = 0; i < cells.length; ++i) {
            // Thunder hits every slot in the row and the column of index: for index 45 that is
            // 40-49 plus 5, 15, and so on up to 85, 19 slots in all.
            if (cells[i] != null && kind == 2 &&
                    ((i / 10 == index / 10) || (i % 10 ==
                            index % 10))) { //闪电：整行与整列
                // Cells already clearing from a tap are still removed but are not counted again
                // for the score.
                if (!cells[i].playingFrames) {
                    removed++;
                }
                if (cells[i].state == 1) {
                    tileQueue.offer(new Tile(gameActivity, 1, i, ++tileCounter));
                } else if (cells[i].state == 2) {
                    tileQueue.offer(new Tile(gameActivity, 2, i, ++tileCounter));
                }
                cells[i] = null;
            } else if (cells[i] != null && kind ==
                    1 && (i == index - 10 || i ==
                    index - 11 && index % 10 != 0 || i == index -
                    9 && index % 10 != 9 || i ==
                    index - 1 && index % 10 != 0 || i ==
                    index || i == index + 1 && index % 10 !=
                    9 || i == index + 10 || i == index + 9 &&
                    index % 10 != 0 || i == index + 11 &&
                    index % 10 != 9)) { //炸弹：周围3*3
                // The bomb test covers the 3x3 block around index, and the index % 10 guards drop
                // slots that would wrap to another row. For index 40 in column 0, slots 29, 39 and
                // 49 are skipped, leaving 30, 31, 40, 41, 50 and 51.
                if (!cells[i].playingFrames) {
                    removed++;
                }
                if (cells[i].state == 1) {
                    tileQueue.offer(new Tile(gameActivity, 1, i, ++tileCounter));
                } else if (cells[i].state == 2) {
                    tileQueue.offer(new Tile(gameActivity, 2, i, ++tileCounter));
                }
                cells[i] = null;
            }
        }
        return removed;
    }

    /**
     * 判断column列内能否产生清除动作
     *
     * @param column
     * @return
     */
    private boolean hasMove(int column) {
        // Walks down the column from row 0 and runs scanGroup from each occupied slot. It returns
        // true at the first start that reaches a group of three, and false at the first empty slot
        // or after row 8. It changes currentIndex, groupSize and groupStack, which the caller
        // resets.
        for (int i = 0; i < 9; ++i) { // (0, 0) (1, 0), ...
            currentIndex = i * 10 + column;
            groupSize = 1;
            groupStack.clear();
            // The caller checks only columns whose top slot is filled, so the walk begins on a
            // cell and goes on until a gap.
            if (cells[currentIndex] != null) {
                cells[currentIndex].selected = true;
                groupStack.push(currentIndex);
                scanGroup();
                if (groupSize >= 3) {
                    for (int j = 0; j < cells.length; ++j) {
                        if (cells[j] != null) {
                            cells[j].selected = false;
                        }
                    }
                    return true;
                }
            } else {
                return false;
            }
            // selected is cleared over the whole board after each start, so the next start
            // searches from scratch.
            for (int j = 0; j < cells.length; ++j) {
                if (cells[j] != null) {
                    cells[j].selected = false;
                }
            }
        }
        return false;
    }

    /**
     * Follows the same four-direction walk as findGroup, but returns at once when groupSize is
     * already 3 or more. The boolean is ignored, and hasMove reads groupSize instead.
     */
    private boolean scanGroup() {
        if (groupSize >= 3) {
            return true;
        }
        if (currentIndex - 10 >= 0 && cells[currentIndex - 10] != null &&
                !cells[currentIndex - 10].selected &&
                cells[currentIndex - 10].jewelType ==
                        cells[currentIndex].jewelType) { //上
            currentIndex -= 10;
            groupStack.push(currentIndex);
            cells[currentIndex].selected = true; //selected是已选中的标识
            groupSize++;
            scanGroup();
        }
        if (currentIndex - 1 >= 0 && (currentIndex - 1) % 10 != 9 && cells[currentIndex - 1] != null &&
                !cells[currentIndex - 1].selected &&
                cells[currentIndex - 1].jewelType ==
                        cells[currentIndex].jewelType) { //左
            currentIndex--;
            groupStack.push(currentIndex);
            cells[currentIndex].selected = true;
            groupSize++;
            scanGroup();
        }
        if (currentIndex + 10 < cells.length && cells[currentIndex + 10] != null &&
                !cells[currentIndex + 10].selected &&
                cells[currentIndex + 10].jewelType ==
                        cells[currentIndex].jewelType) { //下
            currentIndex += 10;
            groupStack.push(currentIndex);
            cells[currentIndex].selected = true;
            groupSize++;
            scanGroup();
        }
        if (currentIndex + 1 < cells.length && (currentIndex + 1) % 10 != 0 && cells[currentIndex + 1] != null &&
                !cells[currentIndex + 1].selected &&
                cells[currentIndex + 1].jewelType ==
                        cells[currentIndex].jewelType) { //右
            currentIndex++;
            groupStack.push(currentIndex);
            cells[currentIndex].selected = true;
            groupSize++;
            scanGroup();
        }
        if (!groupStack.isEmpty()) {
            groupStack.pop();
            if (!groupStack.isEmpty()) {
                currentIndex = (Integer) groupStack.lastElement();
            }
        }
        return false;
    }

    /**
     * The parameters clickedIndex, chainCount and chainLevel shadow the fields of the same names.
     * removedCount is the number of cells the tile at tileIndex removed, tileKind its kind. A group of
     * 3 scores 30. A larger group scores n*n*10, so 5 cells give 250. At chainLevel 2 or more, 100
     * * chainLevel is added, so 3 cells at chainLevel 2 give 230. An extra floating text then
     * shows the chain. Callers pass -1 for the side they are not scoring.
     */
    private int computeScore(int clickedIndex, int chainCount, int tileIndex, int removedCount,
                             int tileKind, int chainLevel) {
        int clickScore;
        int additionalScore; //特殊技积分
        // For chainCount under 3 nothing is queued and the tap side scores 0. From chainLevel 2
        // upward, a second floating text carries the chain level.
        if (chainCount == 3) {
            if (chainLevel >= 2) {
                clickScore = 10 * chainCount + 100 * chainLevel;
                floatQueue.offer(
                        new FloatingText(clickedIndex, clickScore, ++tileCounter, chainLevel));
            } else {
                clickScore = 10 * chainCount;
            }
            floatQueue.offer(new FloatingText(clickedIndex, clickScore, ++tileCounter, -1));
        } else if (chainCount > 3) {
            if (chainLevel >= 2) {
                clickScore = chainCount * chainCount * 10 + 100 * chainLevel;
                floatQueue.offer(
                        new FloatingText(clickedIndex, clickScore, ++tileCounter, chainLevel));
            } else {
                clickScore = chainCount * chainCount * 10;
            }
            floatQueue.offer(new FloatingText(clickedIndex, clickScore, ++tileCounter, -1));
        } else {
            clickScore = 0;
        }
        // The tile side is multiplied by multiplier, which run() raises before each firing, so it
        // is at least 1 there. Thunder that removed 15 cells at multiplier 1 scores 15 * 15 * 10 +
        // 2000 = 4250.
        if (tileIndex != -1) {
            if (tileKind == 1) {
                // Bomb
                additionalScore = (removedCount * removedCount * 10 + 1000) * multiplier;
            } else if (tileKind == 2) {
                // Thunder
                additionalScore = (removedCount * removedCount * 10 + 2000) * multiplier;
            } else {
                additionalScore = 0;
            }
            floatQueue.offer(new FloatingText(tileIndex, additionalScore, ++tileCounter, -1));
        } else {
            additionalScore = 0;
        }
        // progressValue holds this call's points, not a running total.
        progressValue = clickScore + additionalScore;
        return clickScore + additionalScore;
    }

    /**
     * Both game types use the same goal (L * L + 3L + 3) * 8000: 24000 at level 0, 56000 at 1,
     * 104000 at 2 and 168000 at 3. Any other gameType returns false, so findLevel then climbs to
     * levelLimit.
     */
    private static boolean isBelowThreshold(int level, int score, int gameType) {
        switch (gameType) {
            case 1:
                if (score < (level * level + 3 * level + 3) * 8000) { //0级就是24000
                    return true;
                }
                break;
            case 2:
                if (score < (level * level + 3 * level + 3) * 8000) { //0级就是24000
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns the first level whose goal is above score, or levelLimit if score passes them all.
     * 110000 points give level 3, since 104000 is passed and 168000 is not.
     */
    private int findLevel(int score, int gameType) {
        int level;
        for (level = 0; level < levelLimit && !isBelowThreshold(level, score, gameType); ++level) {
        }
        return level;
    }

    /**
     * Sets levelGoal for the level passed in, and sizes the progress bar to the points between
     * this goal and the previous one, with progress equal to score minus the previous goal. It
     * writes GameActivity.progressBar directly, including from the game thread when run() levels
     * up.
     */
    private void updateLevel(int level) {
        int previousGoal;
        if (gameType == 1) {
            levelGoal = (level * level + 3 * level + 3) * 8000;
            // (2L + 2) * 8000 is exactly goal(L) - goal(L - 1): at level 2 that is 48000, and a
            // score of 110000 shows 110000 - 56000 = 54000 of it.
            progressMax = level == 0 ? 24000 : (2 * level + 2) * 8000;
            if (level == 0) {
                previousGoal = 24000;
            } else {
                previousGoal = ((level - 1) * (level - 1) + 3 * (level - 1) + 3) * 8000;
            }
        } else {
            levelGoal = (level * level + 3 * level + 3) * 8000;
            progressMax = level == 0 ? 24000 : (2 * level + 2) * 8000;
            if (level == 0) {
                previousGoal = 24000;
            } else {
                previousGoal = ((level - 1) * (level - 1) + 3 * (level - 1) + 3) * 8000;
            }
        }
        // At level 0 the bar is 24000 long and shows the raw score, so previousGoal is not used
        // there.
        GameActivity.progressBar.setMax(progressMax);
        if (level !=
                0) {
            GameActivity.progressBar.setProgress(score - previousGoal);
            progressValue = (score - previousGoal);
        } else {
            GameActivity.progressBar.setProgress(score);
            progressValue = score;
        }
    }

    /**
     * Stops and joins the game thread first, so no frame draws with recycled images. It then drops
     * pending handler messages, nulls the sprites, recycles or nulls the shared frame arrays and
     * releases the SoundPool. The frame arrays are static, so they stay empty for every instance
     * until surfaceCreated cuts them again.
     */
    public final void recycleAll() {
        // Passing true leaves stopped set after the join, so no loop runs again until restart,
        // resume or surfaceCreated clears it.
        stopThread(true);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        for (int i = 0; i < cells.length; i++) {
            cells[i] = null;
        }
        for (int i = 0; i < incomingCells.length; i++) {
            incomingCells[i] = null;
        }
        for (int i = 0; i < nextCells.length; i++) {
            nextCells[i] = null;
        }
        for (int i = 0; i < lightFrames.length; i++) {
            lightFrames[i] = null;
        }
        for (int i = 0; i < boomFrames.length; i++) {
            boomFrames[i] = null;
        }
        if (boardBitmap != null) {
            boardBitmap.recycle();
        }
        boardBitmap = null;
        if (stepBitmap != null) {
            stepBitmap.recycle();
        }
        stepBitmap = null;
        if (waterBitmap != null) {
            waterBitmap.recycle();
        }
        waterBitmap = null;
        for (int i = 0; i < thunderHFrames.length; i++) {
            if (thunderHFrames[i] != null) {
                thunderHFrames[i].recycle();
            }
            thunderHFrames[i] = null;
            if (thunderVFrames[i] != null) {
                thunderVFrames[i].recycle();
            }
            thunderVFrames[i] = null;
        }
        for (int i = 0; i < bombFrames.length; i++) {
            if (bombFrames[i] != null) {
                bombFrames[i].recycle();
            }
            bombFrames[i] = null;
        }
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = null;
        }
        for (int i = 0; i < v1Frames.length; i++) {
            if (v1Frames[i] != null) {
                v1Frames[i].recycle();
            }
            v1Frames[i] = null;
            if (v2Frames[i] != null) {
                v2Frames[i].recycle();
            }
            v2Frames[i] = null;
            if (v3Frames[i] != null) {
                v3Frames[i].recycle();
            }
            v3Frames[i] = null;
        }
        for (int i = 0; i < floats.length; i++) {
            floats[i] = null;
        }

        // Setting the pool to null keeps the play calls, which test for null, from using a
        // released pool.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Joins the old thread before touching any state, so run() never sees a half-built board, then
     * starts a new thread on the rebuilt one.
     */
    public final void restart() {
        stopped = false;
        stopThread(stopped);
        // set level & score
        level = 0;
        score = 0;

        // updateLevel runs before resetBoard so the goal, the progress bar and the message-1
        // refresh all reflect level 0 and score 0 when the new drop starts.
        updateLevel(level);

        if (handler != null)
            handler.sendEmptyMessage(1);
        resetBoard();
        gameThread = new Thread(this, "mythread");
        gameThread.start();
    }

    /**
     * Starts a new thread on the board as it stands; unlike restart, it resets neither level,
     * score nor board.
     */
    public final void resume() {
        stopped = false;
        initialized = false;
        stopThread(stopped);
        gameThread = new Thread(this, "mythread");
        gameThread.start();
    }

    /**
     * Runs on the UI thread and only records the tapped slot in touchIndex, which run() acts on
     * during its next pass. Returns false until resetBoard has set ready, and true otherwise.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) { //touch down
        if (!ready)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    // Taps are ignored during a drop. While paused, only the promotion box is
                    // live.
                    if (!falling && !showAd) { //下落过程中点中不算
                        for (int i = 0; i < cells.length; ++i) {
                            // The hit test uses the sprite's own x and y, so a cell is hit where
                            // it is drawn, and a cell already clearing can't be picked. Each edge
                            // test is strict on the left and top and inclusive on the right and
                            // bottom.
                            if (cells[i] != null && event.getX() > cells[i].x && event.getX() <=
                                    cells[i].x + cellSize &&
                                    event.getY() > cells[i].y && event.getY() <=
                                    cells[i].y + cellSize && !cells[i].playingFrames) { //点中了格子
                                touchIndex = cells[i].getId();
                                return true;
                            } else if (event.getX() > cellPositions[i][0] && event.getX() <=
                                    cellPositions[i][0] + cellSize &&
                                    event.getY() > cellPositions[i][1] && event.getY() <=
                                    cellPositions[i][1] + cellSize && cells[i] == null) { //点中了空位
                                // A tap on an empty slot breaks the chain at once, just as a
                                // failed group does in run().
                                chainTimer = -1;
                                chainLevel = 0;
                                return true;
                            }
                        }
                    } else if (showAd) {
                        // Only a tap inside adRect does anything while paused; taps elsewhere fall
                        // through and return true.
                        if (adRect.contains((int) event.getX(), (int) event.getY())) {
                            // Opens the market: URI for the id in popData, which the pause frame
                            // keeps in step with the task it draws.
                            Uri uri = Uri.parse("market://details?id="
                                    + Mainmenu.popData.getId());
                            System.out.println("Jumpppppppp to popularized app ... "
                                    + "Uri:" + uri.toString());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            getContext().startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    /**
     * Synchronized like setListener, so the two writes to listener are serialized on the view.
     */
    public final synchronized void detachListener() {
        listener = null;
    }

    /**
     * The parameter shadows the field. The method sets the field to true so run() leaves its loop,
     * waits for the thread to end, and then writes the caller's value back. With no thread
     * running, nothing changes, the field included.
     */
    private void stopThread(boolean stopped) {
        System.out.println("check for alive...");
        if (gameThread != null) {
            this.stopped = true;
            try {
                // join blocks the calling thread until the current pass, including its sleep,
                // ends: about one frame, 50 ms at the default delay.
                gameThread.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            gameThread = null;
            // A false argument lets the next thread's loop run; a true one keeps any later loop
            // from starting its first pass.
            this.stopped = stopped;
        }
    }
}
