/*
 * Copies pixels between runtime BitmapData and Android bitmaps. Each direction holds the
 * BitmapData acquired for the copy and releases it in a finally block, even when the copy throws.
 * Rows are moved one at a time because a BitmapData row occupies getLineStride32() ints, which
 * need not equal its width.
 */
package com.elsarix.core.utils;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;

import java.nio.IntBuffer;

/**
 * Copies pixels between the runtime's BitmapData (32-bit ARGB words) and Android bitmaps.
 */
public class FREImageUtils
{
    public static Bitmap bitmapDataToBitmap( FREBitmapData bitmapData ) throws Exception
    {
        bitmapData.acquire();
        try
        {
            int width = bitmapData.getWidth(), height = bitmapData.getHeight();
            int[] pixels = new int[width * height];
            IntBuffer bits = bitmapData.getBits().asIntBuffer();
            for (int y = 0; y < height; y++)
            {
                // Positions are in 32-bit words: with width 3 and stride 4, row 1 starts at word 4
                // and fills pixels 3 to 5.
                bits.position( y * bitmapData.getLineStride32() );
                bits.get( pixels, y * width, width );
            }
            return Bitmap.createBitmap( pixels, width, height, Bitmap.Config.ARGB_8888 );
        }
        finally
        {
            bitmapData.release();
        }
    }


    /** Draws the bitmap into the BitmapData, scaled to its size. */
    public static void drawBitmapToBitmapData( Bitmap bitmap, FREBitmapData bitmapData ) throws Exception
    {
        bitmapData.acquire();
        try
        {
            int width = bitmapData.getWidth(), height = bitmapData.getHeight();
            // Filtered resampling happens only when sizes differ; an equal-sized bitmap is read as
            // it is.
            Bitmap scaled = (bitmap.getWidth() == width && bitmap.getHeight() == height)
                    ? bitmap : Bitmap.createScaledBitmap( bitmap, width, height, true );
            int[] pixels = new int[width * height];
            scaled.getPixels( pixels, 0, width, 0, 0, width, height );
            IntBuffer bits = bitmapData.getBits().asIntBuffer();
            for (int y = 0; y < height; y++)
            {
                bits.position( y * bitmapData.getLineStride32() );
                bits.put( pixels, y * width, width );
            }
            // Marks the whole area as changed so the runtime picks up the new pixels.
            bitmapData.invalidateRect( 0, 0, width, height );
        }
        finally
        {
            bitmapData.release();
        }
    }


    public static FREBitmapData bitmapToFREBitmapData( Bitmap bitmap ) throws Exception
    {
        // The BitmapData is created transparent at the bitmap's own size, so the draw below copies
        // without scaling.
        FREBitmapData bitmapData = FREBitmapData.newBitmapData( bitmap.getWidth(), bitmap.getHeight(), true, new Byte[]{ 0, 0, 0, 0 } );
        drawBitmapToBitmapData( bitmap, bitmapData );
        return bitmapData;
    }
}
