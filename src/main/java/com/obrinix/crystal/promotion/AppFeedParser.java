/*
 * SAX handler that turns each item element of a feed into an AppInfo, filling title, id and more
 * from the apptitle, appid and appmore children. Text inside an item gathers in one shared buffer,
 * and each field's end tag trims it, stores it and empties it. The list is rebuilt when a parse
 * starts and read through getItems afterwards, which returns null before any parse.
 */
package com.obrinix.crystal.promotion;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class AppFeedParser extends DefaultHandler
{
    private List items; // List of AppInfo objects 
    private AppInfo current; 
    private boolean inItem = false; 
    /**
     * Also gathers the whitespace between tags, e.g. "\n  " before <apptitle>, so a title read as
     * "\n  Foo " is stored as "Foo" after trim.
     */
    private StringBuffer text = new StringBuffer();
    
    public final List getItems()
    {
        return items;
    }
    
    public final void startDocument()
    {
        items = new ArrayList();
    }
    
    public final void endDocument()
    {
    }
    
    public final void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        if (localName.equals("item"))
        {
            inItem = true; 
            current = new AppInfo();
        }
    }
    
    public final void endElement(String uri, String localName, String qName)
    {
        if (localName.equals("item"))
        {
            inItem = false;
            // Items are appended in document order, so the first item in the feed is at index 0.
            items.add(current); 
        } 
        else if (localName.equals("apptitle")) 
        {
            if (inItem)
            {
                current.setTitle(text.toString().trim());
                text.setLength(0); 
            }
        } 
        else if (localName.equals("appid")) 
        {
            if (inItem)
            {
                current.setId(text.toString().trim());
                text.setLength(0);
            } 
        }
        else if (localName.equals("appmore")) 
        {
            if (inItem)
            {
                current.setMore(text.toString().trim());
                text.setLength(0);
            } 
        }
    }
    
    public final void characters(char[] ch, int start, int length) 
    {
        if (inItem)
        {
            text.append(ch, start, length); 
        }
    }
    
}
