/*
 * Names the video recording, error and camera-roll save events, and builds the JSON error payload
 * used with them.
 */
package com.elsarix.extension.camera.events;

import org.json.JSONObject;

public class VideoRecordEvent
{

    public static final String RECORDING_COMPLETE = "video:record:complete";
    public static final String RECORDING_STARTED = "video:record:started";
    public static final String ERROR = "video:error";    
    public static final String SAVETOCAMERAROLL = "video:savetocameraroll";
    public static final String SAVETOCAMERAROLL_ERROR = "video:savetocameraroll:error";

    /**
     * Takes the code before the message, the reverse of CameraEvent's argument order; on a JSON
     * failure it returns an empty string, not "{}".
     */
    public static String formatErrorForEvent(int errorCode, String error)
    {
        try
        {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("errorCode", errorCode);
            jsonObj.put("error", error);

            return jsonObj.toString();
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
