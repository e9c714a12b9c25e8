package com.app.crystal;

public final class ScoreRecord implements Comparable
{
    private RankFetcher loader;
    
    public long score = 0;
    public String name = "";
    public int rank = 0;
    public int mode = 0;

    @Override public final int compareTo(Object o2)
    {
        ScoreRecord entry2 = (ScoreRecord)o2;
        // Lower rank sorts first. Score and name do not affect order. The argument must be a
        // ScoreRecord.
        return this.rank-entry2.rank;
    }

    public ScoreRecord(RankFetcher loader, int mode, int rank, String name, long score)
    {
        this.loader = loader;
        this.score = score;
        this.name = name;
        this.rank = rank;
        this.mode = mode;
    }

    @Override public final String toString()
    {
        return "["+mode+"] "+name+"("+score+") "+rank;
    }
}
