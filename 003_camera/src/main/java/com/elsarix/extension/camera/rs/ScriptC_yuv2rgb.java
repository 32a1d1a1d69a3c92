/*
 * Stands in for the class the RenderScript compiler generates from yuv2rgb.rs: that script's source
 * and bitcode aren't in the project. It keeps the members PreviewSurface calls and does the kernel's
 * work in Java: each YUV pixel of the current frame becomes an RGBA pixel of the output and a packed
 * ARGB word (0xAARRGGBB, so B,G,R,A in little-endian bytes) of the int frame.
 */
package com.elsarix.extension.camera.rs;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;

public class ScriptC_yuv2rgb
{
    private Allocation _currentFrame;
    private Allocation _intFrame;


    public ScriptC_yuv2rgb( RenderScript rs )
    {
    }


    public void set_gCurrentFrame( Allocation currentFrame )
    {
        _currentFrame = currentFrame;
    }

    public void set_gIntFrame( Allocation intFrame )
    {
        _intFrame = intFrame;
    }


    /**
     * Runs over ain's size. The frame is read as its Y plane followed by the U and V planes at half
     * resolution.
     */
    public void forEach_yuv2rgbFramesOrig( Allocation ain, Allocation aout, Script.LaunchOptions options )
    {
        int width = ain.getType().getX(), height = ain.getType().getY();
        // Odd sizes round the chroma planes up: 5x3 gives frameSize 15 and chromaSize 3 * 2 = 6.
        int frameSize = width * height, chromaSize = ((width + 1) / 2) * ((height + 1) / 2);
        byte[] yuv = new byte[frameSize + 2 * chromaSize];
        _currentFrame.copyTo( yuv );

        byte[] rgba = new byte[frameSize * 4];
        int[] packed = new int[frameSize];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int i = y * width + x;
                // One chroma sample serves each 2x2 block of pixels.
                int c = (y / 2) * ((width + 1) / 2) + x / 2;
                // Fixed point with 10 fraction bits, shifted out in clamp; lumas under 16 count as
                // black, e.g. Y 255 gives 1192 * 239 = 284888.
                int luma = 1192 * Math.max( (yuv[i] & 0xff) - 16, 0 );
                int u = (yuv[frameSize + c] & 0xff) - 128;
                int v = (yuv[frameSize + chromaSize + c] & 0xff) - 128;
                int r = clamp( luma + 1634 * v ), g = clamp( luma - 833 * v - 400 * u ), b = clamp( luma + 2066 * u );
                rgba[i * 4] = (byte) r;
                rgba[i * 4 + 1] = (byte) g;
                rgba[i * 4 + 2] = (byte) b;
                rgba[i * 4 + 3] = (byte) 0xff;
                // r, g and b are each 0..255, so the shifts never overlap.
                packed[i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        aout.copyFrom( rgba );
        _intFrame.copyFrom( packed );
    }

    private static int clamp( int value )
    {
        // Capping at 262143 before the shift keeps results in 0..255: 284888 gives 255, and
        // anything negative gives 0.
        return Math.max( 0, Math.min( 262143, value ) >> 10 );
    }


    public void destroy()
    {
        _currentFrame = null;
        _intFrame = null;
    }
}
