/*
 * Holds the event type strings for application state changes and two deactivate codes. It also
 * builds a payload string that pairs a code with a description.
 */
package com.elsarix.extension.application.events;

import org.json.JSONObject;

public class ApplicationStateEvent
{

    public static final String DEACTIVATE = "applicationstate:deactivate";
    public static final String ACTIVATE = "applicationstate:activate";
    public static final String BACKGROUND = "applicationstate:background";
    public static final String FOREGROUND = "applicationstate:foreground";

    /**
     * These two codes are public and not final, so any class can reassign them.
     */
    public static String CODE_HOME = "deactivate:home";
    public static String CODE_LOCK = "deactivate:lock";

    static public String formatForEvent(String code, String description)
    {
        try
        {
            JSONObject event = new JSONObject();
            event.put("code", code);
            event.put("description", description);
            return event.toString();
        } catch (Exception e)
        {
        }
        // Reached only if building the JSON throws, so callers get an empty JSON object rather
        // than a partial one.
        return "{}";
    }

}
