/*
 * Sends every debug message, with its printf-style arguments, to LogUtil under
 * ApplicationExtension.ID.
 */
package com.elsarix.extension.application.utils;

import com.elsarix.core.utils.LogUtil;
import com.elsarix.extension.application.ApplicationExtension;

public class Logger
{
    public static void d (String TAG, String message, Object... args)
    {
        LogUtil.d( ApplicationExtension.ID, TAG, message, args );
    }
}
