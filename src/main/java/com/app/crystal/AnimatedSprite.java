/*
 * Draws one jewel on a canvas using bitmaps and frame arrays held as statics in GameSurfaceView.
 * Each draw call picks one path: a frame sequence, an electric or explode overlay, or the plain
 * bitmap. The chosen path advances its own counter, so the caller drives the animation by calling
 * draw once per frame. When make or slide is set, random offsets from slideOffsets shake the
 * jewel. reset snaps the sprite back to the cell stored under its id, so setId must run before
 * reset.
 */
package com.app.crystal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

public final class AnimatedSprite extends View {
	int x, y;

	int startFrame = -1;
	int state;// 0 --- normal. 1=explode effect. 2=electric effect.
	int jewelType; // selects the bitmap and the frame set.
	int frameIndex;

	boolean selected;
	boolean finished;
	boolean animating;
	boolean playingFrames;
	private int spriteId;
	private int typeIndex;
	private int frameCounterA;
	private int frameCounterB;
	private int size;
	private boolean mirrored;
	private boolean visible;
	/**
	 * Fixed by jewelType in the constructor and drawn on every path except the frame sequence.
	 */
	private Bitmap bitmap = null;
	private Random random;
	private int spare = 0;
	/**
	 * Shake offsets added to x and y. In the electric state they persist across draws without make
	 * or slide; the explode state clears them after each draw.
	 */
	private int jitterX = 0;
	private int jitterY = 0;

	public AnimatedSprite(Context context, int posx, int posy, int jewelType,
			int startFrame, boolean mirrored, int typeIndex, int size) {
		super(context);
		this.x = posx;
		this.y = posy;
		this.spriteId = -1;
		this.jewelType = jewelType;
		this.startFrame = startFrame;
		this.typeIndex = typeIndex;
		this.mirrored = mirrored;
		this.size = size;
		this.state = 0;
		this.visible = false;
		this.animating = false;
		this.playingFrames = false;
		this.selected = false;
		this.frameIndex = 0;
		this.frameCounterA = 0;
		this.frameCounterB = 0;
		this.random = new Random();
		this.spare = 0;
		this.jitterX = 0;
		this.jitterY = 0;
		this.finished = false;

		// The bitmap depends only on jewelType. startFrame and size do not affect it.
		bitmap = GameSurfaceView.jewelFrames[this.jewelType];
	}

	/**
	 * The checks run in priority order: playingFrames wins over any state, and state 2 is tested
	 * before state 1.
	 */
	public final void draw(Canvas canvas, Paint paint, boolean make, boolean slide)
	{
	    if (playingFrames) 
	    {
	        switch (jewelType) 
	        {
                case 0:
                    // frameIndex is not bounded here, so the caller must clear playingFrames
                    // before it reaches the length of the chosen array.
                    canvas.drawBitmap(GameSurfaceView.v1Frames[frameIndex], this.x, this.y, paint);break;
                case 1:
                    canvas.drawBitmap(GameSurfaceView.v2Frames[frameIndex], this.x, this.y, paint);break;
                case 2:
                    canvas.drawBitmap(GameSurfaceView.v3Frames[frameIndex], this.x, this.y, paint);break;
            }
            // Advances even when jewelType is outside 0 to 2 and nothing was drawn.
            frameIndex++;
        } 
	    else if (this.state == 2) {// electric effect
	        if (make || slide)
	        { 
	            this.jitterX = GameSurfaceView.slideOffsets[random.nextInt(GameSurfaceView.slideOffsets.length)];
	            this.jitterY = GameSurfaceView.slideOffsets[random.nextInt(GameSurfaceView.slideOffsets.length)];
	        }
	        canvas.drawBitmap(bitmap, x + jitterX, y + jitterY, paint);
	        // frameCounterA runs 0 to 20, so the index runs 0 to 6 and each light frame shows for
	        // three draws.
	        canvas.drawBitmap(GameSurfaceView.lightFrames[frameCounterA / 3], x + jitterX, y + jitterY, paint);
	        // Wraps after the last step: 20 becomes 21, which is not below 21, so the counter
	        // returns to 0.
	        frameCounterA = (++frameCounterA) < 21 ? frameCounterA : 0;
	    } 
	    else if (this.state == 1) {// explode effect
	        if (make || slide)
            { 
	            this.jitterX  = GameSurfaceView.slideOffsets[random.nextInt(GameSurfaceView.slideOffsets.length)];
	            this.jitterY  = GameSurfaceView.slideOffsets[random.nextInt(GameSurfaceView.slideOffsets.length)];
	        }
	        
	        canvas.drawBitmap(bitmap, x + jitterX, y + jitterY, paint);
	        // frameCounterB runs 0 to 11, giving boom frames 0 to 3 for three draws each; 11
	        // becomes 12 and wraps to 0.
	        canvas.drawBitmap(GameSurfaceView.boomFrames[frameCounterB / 3], x + jitterX, y + jitterY, paint);
	        jitterX = jitterY = 0;
	        frameCounterB = (++frameCounterB) < 12 ? frameCounterB : 0;
	    } 
	    else 
	    {
	        // The plain path ignores any stored jitter; only the shaking branch reads fresh
	        // offsets.
	        if (make == false && slide == false) {
	            canvas.drawBitmap(bitmap, this.x, this.y, paint);
	        } 
	        else {
	            this.jitterX = GameSurfaceView.slideOffsets[random.nextInt(GameSurfaceView.slideOffsets.length)];
	            this.jitterY = GameSurfaceView.slideOffsets[random.nextInt(GameSurfaceView.slideOffsets.length)];
	            canvas.drawBitmap(bitmap, x + jitterX, y + jitterY, paint);
	        }
	    }
	}

	/**
	 * Moves the sprite to the position of its cell and restarts the effect
	 * frame counters.
	 */
	public final void reset()
	{
		this.frameCounterB = this.frameCounterA = 0;
		// spriteId is -1 until setId is called, and indexing cellPositions with -1 throws.
		this.x = GameSurfaceView.cellPositions[this.spriteId][0];
		this.y = GameSurfaceView.cellPositions[this.spriteId][1];
	}

	/**
	 * Returns the sprite's own id field; View's id is never set by setId here.
	 */
	@Override
	public final int getId()
	{
		return this.spriteId;
	}

	@Override
	public final void setId(int id)
	{
		this.spriteId = id;
	}
}
