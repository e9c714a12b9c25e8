/*
 * Receives message 4096 on the looper of the thread that created it. It tells RankFetcher the
 * request has finished, then hands command, rankList and status to the listener if one is set.
 * Other message codes are ignored.
 */
package com.app.crystal;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class RankHandler extends Handler {
	private RankFetcher manager;
	
	RankHandler(RankFetcher manager) {
		super();
		this.manager = manager;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 4096:
			if (manager.debugEnabled) Log.i("GlobalRank", "Call listener here!");

			RankFetcher.finishRequest(manager);
			if (manager.listener != null)
				manager.listener.onScoresLoaded(manager.command, manager.rankList, manager.status);
			break;
		}
	}
}
