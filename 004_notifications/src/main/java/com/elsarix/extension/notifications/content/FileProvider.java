package com.elsarix.extension.notifications.content;

import android.content.Context;

/**
 * The extension's own file provider, so that it doesn't clash with another library's in the
 * application's manifest. It serves the assets copied to the cache folder (notification sounds).
 */
public class FileProvider extends androidx.core.content.FileProvider
{
    public static String authority( Context context )
    {
        // Must match the authority given to this provider in the manifest. For the test package it
        // gives com.elsarix.extension.notifications.notifications.fileprovider.
        return context.getPackageName() + ".notifications.fileprovider";
    }
}
