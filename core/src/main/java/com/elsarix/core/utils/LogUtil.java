package com.elsarix.core.utils;

import android.util.Log;

/**
 * Logs under the extension's id; the message is a format string only when arguments are given.
 */
public class LogUtil
{
    public static void d( String extensionId, String tag, String message, Object... args )
    {
        Log.d( extensionId, format( tag, message, args ) );
    }

    public static void i( String extensionId, String tag, String message, Object... args )
    {
        Log.i( extensionId, format( tag, message, args ) );
    }

    private static String format( String tag, String message, Object... args )
    {
        // Without args the message is logged as it is, so a plain "100%" does not throw. The
        // result reads "tag::message".
        return tag + "::" + (args == null || args.length == 0 ? message : String.format( message, args ));
    }
}
