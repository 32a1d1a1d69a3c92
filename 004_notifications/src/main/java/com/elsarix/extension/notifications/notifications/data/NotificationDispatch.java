package com.elsarix.extension.notifications.notifications.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event kept until an extension context can receive it: its code and its data (the event's JSON
 * text).
 */
public class NotificationDispatch
{
    public String     code = "";
    public String     data = "";


    public JSONObject toJSONObject()
    throws JSONException
    {
        JSONObject obj = new JSONObject();

        obj.put( "code" , code );
        obj.put( "data" , data );

        return obj;
    }


    /**
     * Keys missing from json leave the fields as they were, which is empty for a new instance.
     * Returns this so calls can be chained.
     */
    public NotificationDispatch fromJSON( JSONObject json )
            throws JSONException
    {
        if ( json.has( "code" ) ) code = json.getString( "code" );
        if ( json.has( "data" ) ) data = json.getString( "data" );

        return this;
    }

}
