package com.app.crystal;

import android.os.Handler;
import android.os.Message;

/**
 *
 * Passes messages on to the game's result listener.
 *
 */
final class GameSurfaceHandler extends Handler
{
    private GameSurfaceView gameView = null;
    GameSurfaceHandler(GameSurfaceView gameView)
    {
        super();
        this.gameView = gameView;
    }
    
    @Override public final void handleMessage(Message msg)
    {
        // Notify game result.
        if(gameView.listener != null)
        {
            // Score and progressValue are read when the message is handled, not when it was sent. Listener
            // exceptions are printed and dropped.
            try{gameView.listener.onResult(msg.what, gameView.score, gameView.progressValue);}
            catch(Exception ex){ex.printStackTrace();}
        }
    }
}
