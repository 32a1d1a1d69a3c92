/*
 * Defines the event type for a changed setting and builds its payload, a JSON object string such
 * as {"key":"theme"}, falling back to "{}" if building fails.
 */
package com.elsarix.extension.application.events;

import org.json.JSONObject;

public class SettingsEvent
{
    public static final String TAG = SettingsEvent.class.getSimpleName();

    public static final String CHANGED = "settings:changed";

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
