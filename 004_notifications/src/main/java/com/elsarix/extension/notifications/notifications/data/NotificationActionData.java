/*
 * Holds the settings of one notification action button and converts them to and from a JSONObject
 * with the same five keys. An instance written by toJSONObject reads back to the same field
 * values. fromJSON fills the receiver in place and returns it, so it can be chained after the
 * constructor.
 */
package com.elsarix.extension.notifications.notifications.data;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActionData
{
    public String     identifier = "";
    public String     icon = "";
    public String     title = "";
    public boolean    willLaunchApplication = false;
    public boolean    shouldCancelOnAction = false;


    public JSONObject toJSONObject()
    throws JSONException
    {
        JSONObject obj = new JSONObject();

        obj.put( "identifier" , identifier );
        obj.put( "icon" , icon );
        obj.put( "title" , title );
        obj.put( "willLaunchApplication" , willLaunchApplication );
        obj.put( "shouldCancelOnAction" , shouldCancelOnAction );

        return obj;
    }


    /**
     * Only keys that are present are copied, so missing ones keep their current values; on a fresh
     * instance those are the empty strings and false. A key of the wrong type throws
     * JSONException, and any fields already read stay changed.
     */
    public NotificationActionData fromJSON( JSONObject json )
            throws JSONException
    {

        if ( json.has( "identifier" ) ) identifier = json.getString( "identifier" );
        if ( json.has( "icon" ) ) icon = json.getString( "icon" );
        if ( json.has( "title" ) ) title = json.getString( "title" );
        if ( json.has( "willLaunchApplication" ) ) willLaunchApplication = json.getBoolean( "willLaunchApplication" );
        if ( json.has( "shouldCancelOnAction" ) ) shouldCancelOnAction = json.getBoolean( "shouldCancelOnAction" );

        return this;
    }

}
