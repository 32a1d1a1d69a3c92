/*
 * Describes one notification (schedule, text, icons, sound, grouping, expanded style and action
 * buttons) and converts it to and from a JSONObject. The constructor stamps the current time and
 * creates an empty style and action list, so toJSONObject can serialise them without null checks.
 * fromJSON then overlays whatever keys a stored object carries, and reads the nested style and
 * actions through the JSON methods of NotificationStyleData and NotificationActionData. Repetition
 * is held as an integer code from NotificationRepeatInterval, and isRepeating and isFuture answer
 * from that code and the timestamp.
 */
package com.elsarix.extension.notifications.notifications.data;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData
{
    public int                          id
            ;
    public long                         timestamp
            ;
    /**
     * A NotificationRepeatInterval code; the default REPEAT_NONE (0) makes isRepeating return
     * false.
     */
    public int                          repeatInterval              = NotificationRepeatInterval.REPEAT_NONE
            ;
    public String                       icon                        = "ic_stat_elsarix_default"
            ;
    public String                       alert                       = ""
            ;
    public String                       title                       = ""
            ;
    public String                       body                        = ""
            ;
    public String                       colour                      = "#FF000000"
            ;
    public String                       largeIconName               = ""
            ;
    public String                       sound                       = DEFAULT_SOUND
            ;
    public String                       vibrate                     = DEFAULT_VIBRATE
            ;
    public String                       lights                      = DEFAULT_LIGHTS
            ;
    public Boolean                      ongoing                     = false
            ;
    public int                          priority                    = 0
            ;
    public int                          badge                       = -1
            ;

    public String                       groupKey                    = ""
            ;
    public String                       groupIcon                   = "ic_stat_elsarix_default"
            ;
    public String                       groupTitle                  = ""
            ;
    public String                       groupSummary                = ""
            ;

    /**
     * Null by default. The org.json put removes a key whose value is null, so a notification
     * without a payload is written with no payload key, and fromJSON then leaves this field null;
     * backgroundImageTextColour behaves the same way.
     */
    public String                       payload                     = null
            ;

    /**
     * Bitmaps are never written by toJSONObject, so after a JSON round trip this field and
     * backgroundImageBitmap are null and must be loaded again.
     */
    public Bitmap                       largeIconBitmap             = null
            ;

    public String                       channelId                    = ""
            ;
    public String                       backgroundImage             = ""
            ;
    public String                       backgroundImageTextColour   = null
            ;
    public Bitmap                       backgroundImageBitmap       = null
            ;

    public NotificationStyleData        style
            ;
    public ArrayList<NotificationActionData>
                                        actions
            ;


    /**
     * Static defaults read by the sound, vibrate and lights initialisers as each instance is
     * built. Vibrate and lights are the strings "true", not booleans. Because these fields are not
     * final, assigning them changes the defaults only of instances created afterwards.
     */
    public static String DEFAULT_SOUND = "default";
    public static String DEFAULT_VIBRATE = "true";
    public static String DEFAULT_LIGHTS = "true";



    public NotificationData()
    {
        // Taking the time here means a new instance is due immediately, so isFuture returns false
        // until timestamp is moved forward.
        timestamp = System.currentTimeMillis();
        style = new NotificationStyleData();

        actions = new ArrayList<NotificationActionData>();
    }


    /**
     * The added button has only a title: identifier and icon stay empty and both flags stay false.
     */
    public void addAction( String title )
    {
        NotificationActionData action = new NotificationActionData();
        action.title = title;
        actions.add( action );
    }


    public boolean isRepeating()
    {
        return repeatInterval != NotificationRepeatInterval.REPEAT_NONE;
    }


    /**
     * Compares with the clock at call time, so the same instance can change from true to false as
     * time passes; for example, timestamp = now + 5000 is in the future for about five seconds.
     */
    public boolean isFuture()
    {
        return timestamp > System.currentTimeMillis();
    }


    /**
     * Formats the integer id as decimal text, so an id of 42 gives "42".
     */
    public String idString()
    {
        try
        {
            return Integer.toString( id );
        }
        catch ( Exception e )
        {}
        return null;
    }


    public JSONObject toJSONObject()
            throws JSONException
    {
        JSONObject obj = new JSONObject();

        obj.put( "id" , id );
        obj.put( "timestamp" , timestamp );
        obj.put( "repeatInterval" , repeatInterval );
        obj.put( "icon" , icon );
        obj.put( "alert" , alert );
        obj.put( "title" , title );
        obj.put( "body" , body );
        obj.put( "colour" , colour );
        obj.put( "largeIconName" , largeIconName );
        obj.put( "sound" , sound );
        obj.put( "vibrate" , vibrate );
        obj.put( "lights" , lights );
        obj.put( "ongoing" , ongoing );
        obj.put( "priority" , priority );
        obj.put( "badge" , badge );
        obj.put( "backgroundImage" , backgroundImage );
        obj.put( "backgroundImageTextColour" , backgroundImageTextColour );
        obj.put( "channelId" , channelId );

        obj.put( "groupKey" , groupKey );
        obj.put( "groupIcon" , groupIcon );
        obj.put( "groupTitle" , groupTitle );
        obj.put( "groupSummary" , groupSummary );

        // The style created in the constructor is nested as its own object; setting style to null
        // would make this call throw NullPointerException.
        obj.put( "style" , style.toJSONObject() );
        obj.put( "payload" , payload );

        // Actions are written in list order as an array of objects, and fromJSON reads them back
        // by index in the same order.
        JSONArray actionsObj = new JSONArray();
        for ( int i = 0; i < actions.size(); i++ )
        {
            actionsObj.put( actions.get( i ).toJSONObject() );
        }
        obj.put( "actions" , actionsObj );

        return obj;
    }


    /**
     * Only present keys are copied, so absent ones keep their defaults or earlier values. A key of
     * the wrong type throws JSONException, and the fields read before it stay changed.
     */
    public NotificationData fromJSON( JSONObject json )
            throws JSONException
    {
        if ( json.has( "id" ) ) id = json.getInt( "id" );
        if ( json.has( "timestamp" ) ) timestamp = json.getLong( "timestamp" );
        if ( json.has( "repeatInterval" ) ) repeatInterval = json.getInt( "repeatInterval" );
        if ( json.has( "icon" ) ) icon = json.getString( "icon" );
        if ( json.has( "alert" ) ) alert = json.getString( "alert" );
        if ( json.has( "title" ) ) title = json.getString( "title" );
        if ( json.has( "body" ) ) body = json.getString( "body" );
        if ( json.has( "colour" ) ) colour = json.getString( "colour" );
        if ( json.has( "largeIconName" ) ) largeIconName = json.getString( "largeIconName" );
        if ( json.has( "sound" ) ) sound = json.getString( "sound" );
        if ( json.has( "vibrate" ) ) vibrate = json.getString( "vibrate" );
        if ( json.has( "lights" ) ) lights = json.getString( "lights" );
        if ( json.has( "ongoing" ) ) ongoing = json.getBoolean( "ongoing" );
        if ( json.has( "priority" ) ) priority = json.getInt( "priority" );
        if ( json.has( "badge") ) badge = json.getInt( "badge" );
        if ( json.has( "channelId") ) channelId = json.getString( "channelId" );
        if ( json.has( "backgroundImage" ) ) backgroundImage = json.getString( "backgroundImage" );
        if ( json.has( "backgroundImageTextColour" ) ) backgroundImageTextColour = json.getString( "backgroundImageTextColour" );

        if ( json.has( "groupKey" ) ) groupKey = json.getString( "groupKey" );
        if ( json.has( "groupIcon" ) ) groupIcon = json.getString( "groupIcon" );
        if ( json.has( "groupTitle" ) ) groupTitle = json.getString( "groupTitle" );
        if ( json.has( "groupSummary" ) ) groupSummary = json.getString( "groupSummary" );

        // A present style replaces the whole style object, so lines from the previous style are
        // not kept.
        if ( json.has( "style" ) ) style = new NotificationStyleData().fromJSON( json.getJSONObject( "style" ) );
        if ( json.has( "payload" ) ) payload = json.getString( "payload" );

        // Parsed actions are appended to the list already held rather than replacing it, so
        // reading into an instance that already has actions keeps those actions ahead of the new
        // ones.
        if ( json.has( "actions" ) )
        {
            JSONArray actionsObj = json.getJSONArray( "actions" );
            for ( int i = 0; i < actionsObj.length(); i++ )
            {
                actions.add( new NotificationActionData().fromJSON( actionsObj.getJSONObject( i ) ) );
            }
        }

        return this;
    }

}
