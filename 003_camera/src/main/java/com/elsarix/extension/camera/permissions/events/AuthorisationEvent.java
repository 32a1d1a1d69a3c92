/*
 * Builds the JSON string sent with authorisation change events, holding status and authType. If
 * building fails, the stack trace is printed and {} is returned.
 */
package com.elsarix.extension.camera.permissions.events;

import org.json.JSONObject;

public class AuthorisationEvent
{
    public static final String  CHANGED         = "authorisation:changed";

    public static String formatForEvent( String status, String authType )
    {
        try
        {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put("status", status);
            jsonObj.put("authType", authType);

            return jsonObj.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "{}";
    }

}
