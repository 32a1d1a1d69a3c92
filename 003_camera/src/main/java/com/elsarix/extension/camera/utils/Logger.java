/*
 * Logging helpers that pass the extension's ID, along with the caller's tag, format string and
 * arguments, to the shared LogUtil.
 */
package com.elsarix.extension.camera.utils;

import com.elsarix.core.utils.LogUtil;
import com.elsarix.extension.camera.CameraExtension;

public class Logger
{

    /**
     * d logs through LogUtil.d and i through LogUtil.i.
     */
    public static void d(String TAG, String message, Object... args)
    {
        LogUtil.d(CameraExtension.ID, TAG, message, args);
    }

    public static void i(String TAG, String message, Object... args)
    {
        LogUtil.i(CameraExtension.ID, TAG, message, args);
    }
}
