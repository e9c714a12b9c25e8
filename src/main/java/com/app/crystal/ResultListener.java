package com.app.crystal;

/**
 * 
 * When game finish, its score/message will be sent use this listener.
 * 
 */
public interface ResultListener {
    /**
     * GameSurfaceHandler passes Message.what as messageType.
     */
    public void onResult(int messageType, int score, int progress);
}
