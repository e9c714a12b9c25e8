/*
 * Talks to an online high-score server over HTTP for one game, using a numeric player id derived
 * from the Wi-Fi MAC address. Each public request checks its preconditions, marks the fetcher
 * busy, records the command and runs run() on a new thread. run builds that command's URL, reads
 * the reply, parses list replies into rankList, sets status and posts message 4096 to the
 * RankHandler made in the constructor. busy stays set until finishRequest is called, so requests
 * made in between are refused.
 */
package com.app.crystal;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public final class RankFetcher implements Runnable
{
	/**
	 * The server base path is read from the crystal.rankserver system property, with a built-in
	 * default; command names and query strings are appended to it.
	 */
	private final String baseUrl = System.getProperty("crystal.rankserver", "http://www.rankserver.example/game/");
	private final String logTag = "GlobalRank";
	boolean debugEnabled = false;

	private Activity activity = null;
	private int gameId = -1;
	/**
	 * A value of 0 means no id could be derived, and every request is refused while it stays 0.
	 */
	private long userId = 0L;

	private int score = 0;
	private String userName = null;
	RankRequestType command = RankRequestType.TOP10;

	boolean busy = false;
	private int timeoutMillis = 10000;// default 10s

	ArrayList<ScoreRecord> rankList = null;

	ScoresLoadListener listener = null;
	ScoreResult status = ScoreResult.OK;

	private int blockThreshold = 0;
	private Handler handler = null;

	public RankFetcher(Activity activity, int gameId, String userName, int score)
	{
		this.activity = activity;
		this.gameId = gameId;
		this.score = score;
		// Example: a SUBMIT with score 420 opens no connection and ends with BLOCK_BY_THRESHOLD,
		// while TOP10 and FIND_ME ignore the threshold.
		blockThreshold = 500; // scores below this are not submitted
		rankList = new ArrayList<ScoreRecord>();
		userId = 0L;

		if (userName != null)
			this.userName = userName;
		else
			this.userName = "Player";

		WifiManager wifiMgr = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);

		WifiInfo info = wifiMgr.getConnectionInfo();
		String id;
		if (info != null && (id = info.getMacAddress()) != null)
		{
			if (debugEnabled)
				Log.i(logTag, "The MAC ADDR: " + id);
			String[] num = id.split(":");
			if (num != null && num.length == 6)
			{
				// The six hex octets are combined big-endian into a 48-bit value, so
				// 00:00:00:00:01:02 gives 1*256+2 = 258.
				userId = (long) (Long.parseLong(num[0], 16)
						* Math.pow(2, 40) + Long.parseLong(num[1], 16)
						* Math.pow(2, 32) + Long.parseLong(num[2], 16)
						* Math.pow(2, 24) + Long.parseLong(num[3], 16)
						* Math.pow(2, 16) + Long.parseLong(num[4], 16)
						* Math.pow(2, 8) + Long.parseLong(num[5], 16));

				if (debugEnabled)
				{
					Log.i(logTag, "mac_parsed: " + userId);
				}

				// set a default UserName for this player
				if (userName == null)
				{
					// This tests the constructor argument, not the field. The third, second and
					// first octets are appended in that order, so 0a:1b:2c:... yields
					// Player2c1b0a.
					this.userName += (num[2] + num[1] + num[0]);
				}

			}
		} else
		{
			Log.e(logTag, "Get NULL pointer at info.getMacAddress()");
		}

		handler = new RankHandler(this);
	}

	/**
	 * Fails when no player id was derived or when ConnectivityManager reports no available active
	 * network.
	 */
	private boolean checkNetwork()
	{
		if (userId == 0L)
		{
			Log.e(logTag, "checkNetwork fail! Get MAC address fail!");
			return false;
		}

		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info == null || !info.isAvailable())
		{
			Log.e(logTag, "checkNetwork fail! Network is unavailable!");
			return false;
		}
		return true;
	}

	public final synchronized void setListener(ScoresLoadListener sl)
	{
		listener = sl;

	}

	public final boolean requestTop10()
	{
		if (gameId == -1 || userName.length() == 0 || busy == true || userId == 0L || !this.checkNetwork())
		{
			if (debugEnabled)
				Log.e(logTag, "requestTop10List fail! " + "gGameId: " + gameId
					+ " mUserName: " + userName + " mIsBusy: " + busy + " mUserId: "+ userId);
			return false;
		}
		busy = true;
		// command is written before the thread starts, and run reads it from there.
		command = RankRequestType.TOP10;
		Thread th = new Thread(this);
		th.start();
		return true;
	}

	public final boolean requestFindMe()
	{
		if (gameId == -1 || userName.length() == 0 || busy == true || userId == 0L || !this.checkNetwork())
		{
			if (debugEnabled)
				Log.e(logTag, "requestFindMeList fail! " + "gGameId: " + gameId
					+ " mUserName: " + userName + " mIsBusy: " + busy + " mUserId: "+ userId);
			return false;
		}
		busy = true;
		command = RankRequestType.FIND_ME;
		Thread th = new Thread(this);
		th.start();
		return true;
	}

	public final boolean submitScore()
	{
		if (gameId == -1 || userName.length() == 0 || busy == true || userId == 0L || !this.checkNetwork())
		{
			if (debugEnabled)
				Log.e(logTag, "submitScore fail! " + "gGameId: " + gameId
					+ " mUserName: " + userName + " mIsBusy: " + busy + " mUserId: "+ userId);
			return false;
		}
		busy = true;
		command = RankRequestType.SUBMIT;
		Thread th = new Thread(this);
		th.start();
		return true;
	}

	// Parse the string got from Server as lines of comma-separated fields
	private boolean parseRankInfo(String httpBuffer, ArrayList list)
	{
		// String.split drops trailing empty strings, so the newline that run appends after the
		// last line does not create an extra record.
		String[] lines = httpBuffer.split("\n");
		if (lines != null)
		{
			if (debugEnabled)
				Log.i(logTag, "Parse Http source:" + httpBuffer + ", lines.lenght:" + lines.length);
			
			int lineIdx = 0;
			for (String line : lines)
			{
				ScoreRecord record;
				if (debugEnabled)
					Log.i(logTag, "Line" + lineIdx + ":" + line);

				String[] fields = line.split(",");
				// A line with fewer than three fields stops the parse and returns false; records
				// already added stay in the list.
				if (fields != null && fields.length >= 3)
				{
					try
					{
						// Fields 0 and 1 are parsed as ints, field 2 is the trimmed name and field
						// 3 is a long. A line that fails any of these, including one with only
						// three fields, is logged and skipped.
						record = new ScoreRecord(this, Integer.parseInt(fields[0].trim()),
							Integer.parseInt(fields[1].trim()), fields[2].trim(),
							Long.parseLong(fields[3].trim()));
						list.add(record);
						if (debugEnabled)
							Log.i(logTag, record.toString());
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				} else
				{
					Log.e(logTag, "parseRankInfo fail! parse fields fail!");
					return false;
				}

				lineIdx++;
			}
			return true;
		} else
		{
			if (debugEnabled)
				Log.e(logTag, "parseRankInfo fail! parse lines fail!");
			return false;
		}
	}

	/** Ends the running request, so the next one can start. */
	static void finishRequest(RankFetcher fetcher)
	{
		fetcher.busy = false;
	}

	public final synchronized void clearListener()
	{
		listener = null;
	}

	/**
	 * Scans the last rankList in order for a record whose playerId equals this device's id. It
	 * returns that position, or -1 when the id is absent or the list is empty.
	 */
	public final int findMyIndex()
	{
		int len = rankList.size();
		for (int i = 0; i < len; i++)
		{
			if (userId == rankList.get(i).playerId)
				return i;
		}

		return -1;
	}

	@Override
	public final void run()
	{
		InputStreamReader isr = null;
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		String sb = "";

		// Cleared first, so a blocked submit or a failed request leaves rankList empty.
		rankList.clear();
		String s;

		if (score >= blockThreshold || command != RankRequestType.SUBMIT)
		{
			if (debugEnabled)
				Log.i(logTag, "mCurCmd: " + command);
			
			try
			{
				URL url = null;
				// command
				switch (command)
				{
				case TOP10:
					url = new URL(baseUrl + "gettop10.php?gameid=" + gameId + "&gamemac=" + userId);
					break;

				case FIND_ME:
					url = new URL(baseUrl + "get10.php?gameid=" + gameId + "&gamemac=" + userId);
					break;

				case SUBMIT:
					// name is URL-encoded for the query string
					String utf8name = URLEncoder.encode(userName, "UTF-8");
					url = new URL(baseUrl + "get1.php?gameid=" + gameId + "&gamename=" + utf8name
						+ "&gamescore=" + score + "&gamemac=" + userId);
					break;
				}

				if (debugEnabled)
					Log.i(logTag, url.toString());

				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);

				connection.setConnectTimeout(timeoutMillis);
				connection.setReadTimeout(timeoutMillis);

				// getInputStream throws on HTTP error statuses and network failures, so those
				// cases go to the catch and end as NETWORK_DOWN.
				isr = new InputStreamReader(connection.getInputStream());
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					reader = new BufferedReader(isr);
					while ((s = reader.readLine()) != null)
					{
						sb += (s + "\n");
					}

					reader.close();
					reader = null;
					isr.close();
					isr = null;
					connection.disconnect();
					connection = null;

					// A submit only needs a 200 reply; its body is not parsed.
					if (command != RankRequestType.SUBMIT)
					{
						if (sb.length() != 0)
						{
							parseRankInfo(sb, rankList);
							status = ScoreResult.OK;
						} else
						{
							Log.e(logTag, "No data Found!");
							// An empty 200 body for a list request is reported as NO_DATA_FOUND
							// rather than OK.
							status = ScoreResult.NO_DATA_FOUND;
						}
					} else
					{
						status = ScoreResult.OK;
					}

				} else
				{
					Log.e(logTag,"Http response code: " + connection.getResponseCode());
					status = ScoreResult.CONNECT_TIMEOUT;
					isr.close();
					isr = null;
					connection.disconnect();
					connection = null;
					handler.sendEmptyMessage(4096);
				}

			} catch (Exception e)
			{
				e.printStackTrace();
				Log.e(logTag, "ERROR!" + e.getMessage());
				status = ScoreResult.NETWORK_DOWN;
			} finally
			{
				// Runs on every path through the try, so the handler gets message 4096 whether the
				// request succeeded or failed.
				handler.sendEmptyMessage(4096);
				try
				{
					if (reader != null)
						reader.close();
					if (isr != null)
						isr.close();

				} catch (IOException e)
				{
					e.printStackTrace();
					Log.e(logTag, "ERROR!" + e.getMessage());
				}

				if (connection != null)
					connection.disconnect();
				connection = null;
			}
		}

		else
		{
			// No connection is made, and the result is reported through the same handler message.
			status = ScoreResult.BLOCK_BY_THRESHOLD;
			handler.sendEmptyMessage(4096);
		}
	}

}
