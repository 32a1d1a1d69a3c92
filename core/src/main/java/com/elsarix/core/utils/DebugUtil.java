package com.elsarix.core.utils;

import android.os.Bundle;

/**
 * Debug descriptions of Android objects.
 */
public class DebugUtil
{
    /** The bundle's keys and values, or "null" for no bundle. */
    public static String bundleToString( Bundle bundle )
    {
        if (bundle == null) return "null";
        StringBuilder s = new StringBuilder( "Bundle{" );
        for (String key : bundle.keySet())
        {
            // Values are shown by their string form, for example Bundle{ a => 1; }.
            s.append( " " ).append( key ).append( " => " ).append( bundle.get( key ) ).append( ";" );
        }
        return s.append( " }" ).toString();
    }
}
