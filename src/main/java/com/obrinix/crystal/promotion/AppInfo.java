/*
 * Mutable holder for one app's title, id and more text; every field starts as an empty string, and
 * each setter returns the same object so calls can be chained.
 */
package com.obrinix.crystal.promotion;

public final class AppInfo
{
    
    private String title = "";
    private String id = "";
    private String more = "";
    
    public final String getTitle()
    {
        return title;
    }
    
    public final String getId()
    {
        return id;
    }
    
    public final String getMore()
    {
        return more;
    }
    
    public final AppInfo setTitle(String _data)
    {
        title = _data;
        return this;
    }
    
    public final AppInfo setId(String _data)
    {
        id = _data;
        return this;
    }
    
    public final AppInfo setMore(String _data)
    {
        more = _data;
        return this;
    }
    
}
