/*
 * Fetches promotional details for one app on a background thread. It builds info.xml and icon.png
 * addresses from a base URL and the app name, parses the XML with AppFeedParser, takes the first
 * item, then downloads and decodes the icon. The constructor seeds title, id, more and icon with
 * fallback values, and these are replaced only when both downloads succeed. fetchAppInfo returns 1
 * on success and 0 on any failure, and onPostExecute stores that code in status on the UI thread.
 */
package com.obrinix.crystal.promotion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class AppInfoLoader extends AsyncTask
{

    private Bitmap icon;
    private String title = "";
    private String id = "";
    private String more = "";
    private int status = 0;
    /**
     * Read once per instance from the crystal.promo system property; the app name is appended
     * without a separator, so the base must end with a slash, e.g. base + "game1" + "/info.xml".
     */
    private final String feedUrl = System.getProperty("crystal.promo", "http://www.promo.example/gamepopularize/");
    
    @Override
    protected final Object doInBackground(Object... appNames) 
    {
        // Only the first execute argument is used, and it must be a String.
        return fetchAppInfo((String) appNames[0]);
    }
    
    @Override
    protected final void onPostExecute(Object result) 
    {
        Integer tmp = (Integer)result;
        Log.d("onPostExecute", "result:" + tmp);
        status = tmp;
    }
    
    public AppInfoLoader(AppInfo appinfo, Bitmap bp)
    {
        title = appinfo.getTitle();
        id = appinfo.getId();
        more = appinfo.getMore();
        icon = bp;
    }
    
    private Integer fetchAppInfo(String... appNames)
    {
        status = 0;
        String infoAddress = feedUrl + appNames[0] + "/info.xml";
        String iconAddress = feedUrl + appNames[0] + "/icon.png";
        Log.d("tag", "InfoUrl = " + infoAddress);
        Log.d("tag", "Iconurl = " + iconAddress);
        
        /*
         * Download the XML info
         */
        AppInfo appinfo;
        try
        {
            
            /* Get a SAXParser from the SAXPArserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            /* AppFeedParser matches local names, which only a namespace-aware parser reports */
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            
            /* Get the XMLReader of the SAXParser we created. */
            XMLReader xr = sp.getXMLReader();
            /* Do not resolve external entities where the parser allows turning them off */
            try
            {
                // Both calls may throw SAXNotRecognizedException or SAXNotSupportedException,
                // which are SAXException subclasses, so a parser lacking these features still goes
                // on to parse.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ignored)
            {
            }
            /* Create a new ContentHandler and apply it to the XML-Reader*/
            AppFeedParser myAppFeedParser = new AppFeedParser();
            xr.setContentHandler(myAppFeedParser);
            URL infoUrl = new URL(infoAddress);
            /* Parse the xml-data our URL-Object is pointing to */
            URLConnection conn = infoUrl.openConnection();
            try (InputStream inputStream = conn.getInputStream())
            {
                xr.parse(new InputSource(inputStream));
            }
            
            // Only the first item counts; a feed with no item makes get(0) throw, and the catch
            // below turns that into 0.
            appinfo = (AppInfo)myAppFeedParser.getItems().get(0);
            Log.d("tag", "Title = " + appinfo.getTitle());
            Log.d("tag", "ID = " + appinfo.getId());
            Log.d("tag", "More = " + appinfo.getMore());
            
            if ((appinfo.getTitle()== null) || (appinfo.getId()== null) || (appinfo.getMore()== null))
            {
                Log.d("tag", "Fail parse XML");
                return 0;
            }
        }
        catch (Exception e)
        {
            Log.d("tag", "Fail download XML");
            return 0;
        }
        /*
         * Download the icon
         */
        HttpURLConnection connection = null;
        try
        {
            URL url = new URL(iconAddress);
            connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            
            int lengthOfFile = connection.getContentLength();
            Bitmap tmp = null;
            
            // getContentLength returns -1 when the server sends no length, so a known length is
            // read into an exact-size array and an unknown one is decoded straight from the
            // stream.
            if (lengthOfFile > 0)
            {
                // Localbuffer
                byte[] bufferbackup = new byte[lengthOfFile];
                byte[] buffer = new byte[512];
                int offset = 0;
                while (offset < lengthOfFile)
                {
                    // Never asks for more than the bytes still expected; for a 1300-byte icon the
                    // reads are 512, 512 and 276.
                    int bytesRead = input.read(buffer, 0, Math.min(buffer.length, lengthOfFile - offset));
                    
                    // read returns -1 at end of stream; stopping early leaves the rest of
                    // bufferbackup zeroed, and the whole array still goes to the decoder.
                    if (bytesRead <= 0)
                    {
                        break;
                    }
                    System.arraycopy(buffer, 0, bufferbackup, offset, bytesRead);
                    offset += bytesRead;
                }
                tmp = BitmapFactory.decodeByteArray(bufferbackup, 0, bufferbackup.length);
            }
            else
            {
                tmp = BitmapFactory.decodeStream(input);
            }
            
            // BitmapFactory returns null when the bytes are not a decodable image.
            if (tmp == null)
            {
                Log.d("tag", "Fail download pic");
                return 0;
            }
            // Fields change only here, after both downloads have succeeded, so any failure leaves
            // the constructor's values in place.
            title = appinfo.getTitle();
            id = appinfo.getId();
            more = appinfo.getMore();
            icon = tmp;
        }
        catch (IOException e)
        {
            Log.d("tag", "Fail download pic");
            return 0;
        }
        finally
        {
            // Runs on every exit, including the early return when decoding fails.
            if (connection != null)
                connection.disconnect();
        }
        Log.d("tag", "ALL have been downloaded");
        return 1;
    }
    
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
    
    public final Bitmap getIcon()
    {
        return icon;
    }

}
