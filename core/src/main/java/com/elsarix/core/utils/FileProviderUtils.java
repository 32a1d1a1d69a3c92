package com.elsarix.core.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares packaged assets with other applications through a FileProvider. The provider's paths must
 * serve the cache folder's assets/ folder.
 */
public class FileProviderUtils
{
    /** The content uri of the asset, copied where the provider serves it, or null when there is no such asset. */
    public static Uri copyAssetToProvider( Context context, String authority, String assetPath )
    {
        // A null file means there is no such asset, and then no uri is made.
        File file = Assets.getAssetFile( context, assetPath );
        // getUriForFile throws IllegalArgumentException when the file lies outside every path the
        // provider's metadata declares.
        return file == null ? null : FileProvider.getUriForFile( context, authority, file );
    }
}
