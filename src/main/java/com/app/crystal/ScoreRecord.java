package com.app.crystal;

public final class ScoreRecord implements Comparable
{
    private RankFetcher loader;
    
    public long playerId = 0;
    public String name = "";
    public int score = 0;
    public int place = 0;

    @Override public final int compareTo(Object o2)
    {
        ScoreRecord entry2 = (ScoreRecord)o2;
        // Lower score sorts first. Place and name do not affect order. The argument must be a
        // ScoreRecord.
        return this.score-entry2.score;
    }

    public ScoreRecord(RankFetcher loader, int place, int score, String name, long playerId)
    {
        this.loader = loader;
        this.playerId = playerId;
        this.name = name;
        this.score = score;
        this.place = place;
    }

    @Override public final String toString()
    {
        return "["+place+"] "+name+"("+playerId+") "+score;
    }
}
