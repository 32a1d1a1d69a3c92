/*
 * Defines the event name strings for still-image capture and saving, and builds the JSON payload
 * strings sent with them. Each formatter returns "{}" rather than throwing when building the JSON
 * fails.
 */
package com.elsarix.extension.camera.events;

import org.json.JSONObject;

public class CameraCaptureEvent
{

    public static final String COMPLETE = "image:capture:complete";
    public static final String ERROR    = "image:capture:error";

    public static final String IMAGE_SAVE_COMPLETE   = "image:save:complete";
    public static final String IMAGE_SAVE_ERROR      = "image:save:error";

    /**
     * A payload with no path leaves the JSON object empty, so this returns "{}".
     */
    public static String formatForEvent ()
    {
        return formatForEvent(null);
    }

    public static String formatForEvent (String path)
    {
        try
        {
            JSONObject jsonObj = new JSONObject();
            // Null and empty paths are both left out, so "img.jpg" gives {"path":"img.jpg"} while
            // "" gives {}.
            if (path != null && path.length() > 0) { jsonObj.put("path",path); }

            return jsonObj.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "{}";
    }

        public static String formatForErrorEvent (String error)
    {
        try
        {
            JSONObject jsonObj = new JSONObject();
            if (error != null && error.length() > 0) { jsonObj.put("error",error); }

            return jsonObj.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "{}";
    }

}
