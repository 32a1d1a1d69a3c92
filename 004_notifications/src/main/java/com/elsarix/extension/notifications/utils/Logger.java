/*
 * Writes debug lines through the shared LogUtil, tagged with the extension's ID and the caller's
 * own tag.
 */
package com.elsarix.extension.notifications.utils;

import com.elsarix.core.utils.LogUtil;
import com.elsarix.extension.notifications.NotificationsExtension;

public class Logger
{
    public static void d (String TAG, String message, Object... args)
    {
        LogUtil.d( NotificationsExtension.ID, TAG, message, args );
    }
}
