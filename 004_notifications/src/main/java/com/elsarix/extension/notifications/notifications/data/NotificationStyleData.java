/*
 * Holds how a notification's expanded content is laid out and converts it to and from a
 * JSONObject. The layout has a type (text, inbox or image), some text, an image name and a list of
 * lines. The constructor creates the empty lines list that both conversions iterate, so neither
 * needs a null check.
 */
package com.elsarix.extension.notifications.notifications.data;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationStyleData
{
    public String                    type  = ""
            ;
    public String                    text  = ""
            ;
    public String                    image = ""
            ;
    /**
     * Never written to JSON, so it is null after fromJSON.
     */
    public Bitmap                    imageBitmap = null
            ;
    public ArrayList< String >       lines
            ;


    public static final String TYPE_TEXT = "text";
    public static final String TYPE_INBOX = "inbox";
    public static final String TYPE_IMAGE = "image";



    public NotificationStyleData()
    {
        lines = new ArrayList< String >();
    }


    /**
     * Lines are written as a JSON array in list order.
     */
    public JSONObject toJSONObject()
    throws JSONException
    {
        JSONObject obj = new JSONObject();

        obj.put( "type" , type );
        obj.put( "text" , text );
        obj.put( "image" , image );

        JSONArray linesObj = new JSONArray();
        for ( String line : lines )
        {
            linesObj.put( line );
        }
        obj.put( "lines" , linesObj );

        return obj;
    }


    /**
     * Present keys overwrite the fields. Lines from JSON are appended to the list already held, so
     * reading into an instance that already has lines keeps those lines first.
     */
    public NotificationStyleData fromJSON( JSONObject json )
    throws JSONException
    {

        if ( json.has( "type" ) ) type = json.getString( "type" );
        if ( json.has( "text" ) ) text = json.getString( "text" );
        if ( json.has( "image" ) ) image = json.getString( "image" );

        if ( json.has( "lines" ) )
        {
            JSONArray linesObj = json.getJSONArray( "lines" );
            for ( int i = 0; i < linesObj.length(); i++ )
            {
                lines.add( linesObj.getString( i ) );
            }
        }

        return this;
    }

}
