package com.elsarix.extension.camera.controller.camera2.utils;

/**
 * Helpers for the camera2 requests.
 */
public class Camera2Utils
{

    /**
     * The JPEG orientation in degrees for a display rotation (Surface.ROTATION_0 to ROTATION_270)
     * and the sensor's mounting angle: the sensor angle less the display's turn, e.g. a sensor at
     * 90 degrees gives 90 with the display upright and 0 with it turned to ROTATION_90.
     */
    public static int getOrientation( int displayRotation, int sensorOrientation )
    {
        // Adding 360 keeps the sum positive before the %, e.g. a sensor at 90 with ROTATION_270
        // gives (90 - 270 + 360) % 360 = 180.
        return (sensorOrientation - displayRotation * 90 + 360) % 360;
    }

}
