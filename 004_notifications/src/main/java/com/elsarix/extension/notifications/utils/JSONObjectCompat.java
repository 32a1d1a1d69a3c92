package com.elsarix.extension.notifications.utils;

import org.json.JSONObject;

/**
 * Wraps a value for a JSONObject or JSONArray, as JSONObject.wrap does: null becomes
 * JSONObject.NULL, collections, arrays and maps become JSON, and a value that can't be wrapped gives
 * null.
 */
public class JSONObjectCompat
{
    public static Object wrap( Object o )
    {
        // A null result means the value couldn't be wrapped, and callers must allow for it.
        return JSONObject.wrap( o );
    }
}
