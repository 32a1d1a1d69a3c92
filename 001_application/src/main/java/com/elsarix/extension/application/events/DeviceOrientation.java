/*
 * Names the device orientations as strings and maps them to Android ActivityInfo screen
 * orientation constants.
 */
package com.elsarix.extension.application.events;

import android.content.pm.ActivityInfo;

public class DeviceOrientation
{

    public final static String UNKNOWN = "unknown";
    public final static String DEFAULT = "default";
    public final static String ROTATED_LEFT = "rotatedLeft";
    public final static String ROTATED_RIGHT = "rotatedRight";
    public final static String UPSIDE_DOWN = "upsideDown";

    public static int orientationStringToInt (String orientation)
    {
        // Switching on a null String throws NullPointerException, so callers must pass a non-null
        // value.
        switch (orientation)
        {
            case "rotatedLeft":
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            case "rotatedRight":
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

            case "upsideDown":
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

            // UNKNOWN, DEFAULT and any unrecognised string all give portrait, so "sideways" yields
            // SCREEN_ORIENTATION_PORTRAIT.
            case UNKNOWN:
            case DEFAULT:
            default:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

}
