/*
 * Builds the payload for the authorisation change event as a JSON object with one status field,
 * for example {"status":"denied"}; returns an empty string if building fails.
 */
package com.elsarix.extension.bluetoothle.permissions.events;

import org.json.JSONObject;

public class AuthorisationEvent
{
    public static final String CHANGED              = "authorisation:changed";



    public static String formatForEvent (
            String status
    )
    {
        try
        {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put( "status", status );

            return jsonObj.toString();
        }
        catch (Exception e)
        {
        }

        return "";
    }


}
