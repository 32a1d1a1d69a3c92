/*
 * Holds the event names for camera readiness, device errors, video frames and focus, plus builders
 * for the JSON payloads of frame and error events. Both builders discard any JSON failure and
 * return "{}" instead.
 */
package com.elsarix.extension.camera.events;

import org.json.JSONObject;

public class CameraEvent
{
    public static final String READY  = "camera:ready";
    public static final String VIDEO_FRAME = "camera:video:frame";
    public static final String DEVICE_ERROR = "camera:device:error";

    public static final String FOCUS_START = "camera:focus:start";
    public static final String FOCUS_COMPLETE = "camera:focus:complete";


    /**
     * Example: 640, 480, 12 gives an object with width 640, height 480 and frame 12.
     */
    public static String formatVideoFrameEvent (int width, int height, int frame)
    {
        try
        {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("width", width);
            jsonObj.put("height", height);
            jsonObj.put("frame", frame);
            return jsonObj.toString();
        }
        catch (Exception e)
        {
        }

        return "{}";
    }

    /**
     * Uses -1 as the error code when the caller has none, so the payload always carries an
     * errorCode key.
     */
    public static String formatErrorForEvent (String message)
    {
        return formatErrorForEvent(message, -1);
    }

    public static String formatErrorForEvent (String message, int errorCode)
    {
        try
        {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("error", message);
            jsonObj.put("errorCode", errorCode);
            return jsonObj.toString();
        }
        catch (Exception e)
        {
        }

        return "{}";
    }

}
