/*
 * Event name and payload builder for authorisation changes: formatForEvent wraps a status as
 * {"status":"denied"}, and returns an empty string if building the JSON throws.
 */
package com.elsarix.extension.application.permissions.events;

import org.json.JSONObject;

public class AuthorisationEvent
{
    public static final String CHANGED = "authorisation:changed";


    public static String formatForEvent( String status )
    {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put( "status", status );

            return jsonObj.toString();
        } catch (Exception e) {}
        return "";
    }

}
