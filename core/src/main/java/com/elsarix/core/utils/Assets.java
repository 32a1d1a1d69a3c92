package com.elsarix.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Access to the application's packaged assets.
 */
public class Assets
{
    /**
     * Opening the asset is the only check made; any failure counts as absent.
     */
    public static boolean exists( Context context, String path )
    {
        try (InputStream in = context.getAssets().open( path ))
        {
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }


    /** The asset copied to a file in the cache folder (assets/ there), or null when there is no such asset. */
    public static File getAssetFile( Context context, String path )
    {
        // The asset path keeps its subfolders under cache/assets. The file is rewritten on every
        // call.
        return copyTo( context, path, new File( new File( context.getCacheDir(), "assets" ), path ) );
    }


    static File copyTo( Context context, String path, File file )
    {
        try (InputStream in = context.getAssets().open( path ))
        {
            // The parent folders are needed because the path may contain subfolders.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream( file ))
            {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read( buffer )) > 0; ) out.write( buffer, 0, n );
            }
            return file;
        }
        catch (Exception e)
        {
            // A missing asset and a failed write both give null.
            return null;
        }
    }
}
