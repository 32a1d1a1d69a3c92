package com.elsarix.extension.application.events;

import org.json.JSONObject;

public class AlarmEvent
{
    /**
     * Builds {"id": id, "data": data}; falls back to an empty JSON object if it cannot be built.
     */
    public static String formatForEvent( int id, String data )
    {
        // Any failure while building gives "{}" rather than an exception. For example, id 4 and
        // "four" give {"id":4,"data":"four"}.
        try
        {
            JSONObject obj = new JSONObject();
            obj.put( "id", id );
            obj.put( "data", data );
            return obj.toString();
        } catch (Exception e)
        {
        }
        return "{}";
    }

}
