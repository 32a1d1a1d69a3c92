/*
 * Defines the orientation-changed event type and formats its payload, so "rotatedLeft" becomes
 * {"orientation":"rotatedLeft"}, with "{}" returned if building the JSON throws.
 */
package com.elsarix.extension.application.events;

import org.json.JSONObject;

public class DeviceOrientationEvent
{
    public static final String CHANGED = "orientation:changed";

    public static String formatForEvent(String orientation)
    {
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("orientation", orientation);
            return obj.toString();
        } catch (Exception e)
        {
        }
        return "{}";
    }

}
