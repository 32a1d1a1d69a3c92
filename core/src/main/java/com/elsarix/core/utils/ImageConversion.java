package com.elsarix.core.utils;

/**
 * Pixel format conversions.
 */
public class ImageConversion
{
    /**
     * Converts an NV21 frame (a Y plane, then interleaved V and U at half resolution) to RGBA,
     * 4 bytes a pixel.
     */
    public static void YUV_NV21_TO_RGB( byte[] rgba, byte[] nv21, int width, int height )
    {
        // rgba must hold width*height*4 bytes and nv21 width*height*3/2, with the chroma starting
        // at frameSize.
        int frameSize = width * height;
        for (int j = 0; j < height; j++)
        {
            // Rows j and j+1 share one chroma row of width bytes, so rows 4 and 5 both read chroma
            // row 2.
            int uvRow = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++)
            {
                // Video-range luma starts at 16, so anything below it counts as black.
                int y = Math.max( (nv21[j * width + i] & 0xff) - 16, 0 );
                // i & ~1 rounds down to even, so pixels 2k and 2k+1 share one V,U pair, and V
                // comes first in NV21.
                int v = (nv21[uvRow + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uvRow + (i & ~1) + 1] & 0xff) - 128;
                // These are BT.601 coefficients scaled by 1024 (1192 ≈ 1.164·1024), and the shift
                // in clamp undoes the scaling. Mid grey Y=128 with neutral chroma gives 112·1192
                // >> 10 = 130.
                int y1192 = 1192 * y;
                int o = (j * width + i) * 4;
                rgba[o] = clamp( y1192 + 1634 * v );
                rgba[o + 1] = clamp( y1192 - 833 * v - 400 * u );
                rgba[o + 2] = clamp( y1192 + 2066 * u );
                rgba[o + 3] = (byte) 0xff;
            }
        }
    }

    private static byte clamp( int value )
    {
        // 262143 >> 10 = 255, and a negative value shifts below 0 and becomes 0, so every channel
        // lands in 0..255.
        return (byte) Math.max( 0, Math.min( 262143, value ) >> 10 );
    }
}
