/*
 * A View for one board tile that holds its kind, its animation tick counters and an index that
 * also serves as its view id.
 */
package com.app.crystal;

import android.content.Context;
import android.view.View;

public final class Tile extends View implements Comparable
{
	int kind = 0;
	int thunderTick = 0;
	int bombTick;
	int tickLimit;
	boolean active;
	int index;
	private int sortKey;
	
	@Override
	public final int compareTo(Object obj)
	{
		// Sorting gives descending sortKey: keys 3 and 7 return 7-3=4, so the 7 comes first.
		return ((Tile )obj).sortKey - sortKey;
	}
	
	public Tile(Context context, int kind, int tileId, int sortKey)
	{
		super(context);
		
		this.kind = kind;
		this.sortKey = sortKey;
		this.index = tileId;
		this.active = false;
		this.thunderTick = 0;
		
		if (kind == 2)
		{
			// Kinds 2 and 1 get twice their frame count, e.g. 5 frames give 10; other kinds keep
			// 0.
			tickLimit = GameSurfaceView.thunderVFrames.length * 2;
		}
		else if (kind == 1)
		{
			tickLimit = GameSurfaceView.bombFrames.length * 2;
		}
	}
	
	@Override
	public final int getId()
	{
		return this.index;
	}
	
	@Override
	public final void setId(int id)
	{
		this.index = id;
	}
}
