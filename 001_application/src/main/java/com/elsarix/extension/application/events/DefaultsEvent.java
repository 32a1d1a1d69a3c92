/*
 * Defines the event type for a changed default and builds its payload, a JSON object string such
 * as {"key":"volume"}, falling back to "{}" if building fails.
 */
package com.elsarix.extension.application.events;

import org.json.JSONObject;

public class DefaultsEvent
{
    public static final String TAG = DefaultsEvent.class.getSimpleName();

    public static final String CHANGED = "defaults:changed";

    public static String formatForEvent(String key)
    {
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("key", key);
            return obj.toString();
        } catch (Exception e)
        {
        }
        return "{}";
    }

}
