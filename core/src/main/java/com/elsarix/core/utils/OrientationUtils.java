package com.elsarix.core.utils;

import android.app.Activity;
import android.view.Surface;

/**
 * Screen orientation helpers.
 */
public class OrientationUtils
{
    /** The screen's rotation from its natural orientation, in degrees. */
    public static int getScreenRotation( Activity activity )
    {
        // Surface.ROTATION_* values are indices 0..3, not degrees, so they are mapped here.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            // ROTATION_0 and any other value give 0.
            default: return 0;
        }
    }
}
