package com.app.crystal;

/**
 * 
 * Make game sound effect.
 * 
 */
final class SoundPlayRunnable implements Runnable
{
    private GameSurfaceView gameView = null;
    
    SoundPlayRunnable(GameSurfaceView gameView)
    {
        this.gameView = gameView;
    }
    
    @Override public final void run()
    {
        if(this.gameView.soundPool!=null)
        {
            // startSound and volume are read when this runs. Nothing plays while soundPool is null.
            this.gameView.soundPool.play(gameView.startSound, gameView.volume, gameView.volume, 1, 0, 1);
        }
    }
}
