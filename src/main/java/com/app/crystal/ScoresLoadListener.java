package com.app.crystal;

import java.util.ArrayList;

/**
 * 
 * Hook of RankFetcher. when new score records are ready, this function of will be called.
 * 
 */
public interface ScoresLoadListener
{
    /**
     * requestType tells which request produced these records.
     */
    public void onScoresLoaded(RankRequestType requestType, ArrayList records, ScoreResult result);
}
