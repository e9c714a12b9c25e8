/*
 * Draws a score popup that rises one pixel per draw call: either "Bonus x N" centred with a colour
 * gradient when the bonus level is at least 2, or "+amount" at a cell's position. Instances order
 * by priority, highest first. The done flag is set only through finish().
 */
package com.app.crystal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public final class FloatingText implements Comparable {
	private int cell;
	private int amount;
	private int priority;
	private int bonusLevel;
	private int frame;
	private int lifetime;
	private int bonusLifetime;
	public boolean done;
	
	private float scale = 1.0f;
	private Paint paint = null;
	private LinearGradient gradient = null;
	private int lastWidth = -1;

	private static int[] colors = new int[] { Color.GREEN, Color.YELLOW, Color.RED, Color.RED };


	@Override
	public final int compareTo(Object other) {
		// Sorts in descending priority. For example, this priority 2 against another of 5 gives 3,
		// so this one sorts after it.
		return ((FloatingText) other).priority - this.priority;
	}

	public FloatingText(int cell, int amount, int priority, int bonusLevel) {
		this.cell = cell;
		this.amount = amount;
		this.priority = priority;
		this.bonusLevel = bonusLevel;
		this.frame = 0;
		done = false;
		lifetime = 12;
		bonusLifetime = 12;
		// The float cast keeps the fraction. For example, 480 over 320 gives 1.5, which later
		// scales the 30 and 25 text sizes.
		scale = (float) GameActivity.screenWidth / GameActivity.designWidth;
		paint = new Paint();
		paint.setFakeBoldText(true);
	}

	/** draw the floating text on screen */
	public final void draw(Canvas canvas, Paint bluePaint) {
		int x, y;
		
		if (bonusLevel >= 2) {
			paint.setTextSize(30 * scale);
			String bonusText = "Bonus x " + bonusLevel;
			int textWidth = (int) paint.measureText(bonusText);
			// Centres the text horizontally. For example, a screen 480 wide with text 200 wide
			// gives x = 140.
			x = (GameActivity.screenWidth - textWidth) / 2;
			y = GameSurfaceView.cellPositions[23][1] - frame;
			
			// The gradient spans the text width and is rebuilt only when the measured width
			// changes, so a new shader is not allocated on every frame.
			if (textWidth != lastWidth) {
				gradient = new LinearGradient(x, y, x + textWidth, y + 1, 
						colors, null, Shader.TileMode.MIRROR);
				
				paint.setShader(gradient);
				lastWidth = textWidth;
			}
			
			canvas.drawText(bonusText, x, y, paint);
			frame++;
			
			if (frame >= bonusLifetime) { 
				done = false; 
				frame = 0; 
			}
		} else {
			x = GameSurfaceView.cellPositions[cell][0];
			y = GameSurfaceView.cellPositions[cell][1] - frame;
			// The caller's shared paint is changed here, so its size and colour are reset on each
			// call.
			bluePaint.setTextSize(25 * scale);
			String amountText = "+" + amount;
			bluePaint.setColor(Color.GREEN);
			canvas.drawText(amountText, x, y, bluePaint);
			frame++;
	
			// Reaching the lifetime restarts the rise from frame 0.
			if (frame >= lifetime) { 
				done = false; 
				frame = 0; 
			}
		}
	}

	public final boolean isDone() {
		return done;
	}

	public final void finish() {
		done = true;
	}
}
