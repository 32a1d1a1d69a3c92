/*
 * Stand-in for the Adobe AIR runtime: an ActionScript BitmapData, holding its pixels as 32-bit
 * ARGB words (little-endian, so B, G, R, A in memory), one row after another.
 */
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FREBitmapData extends FREObject
{
    private final int _width;
    private final int _height;
    private final boolean _transparent;
    private final ByteBuffer _bits;


    private FREBitmapData( int width, int height, boolean transparent )
    {
        super( null );
        _width = width;
        _height = height;
        _transparent = transparent;
        _bits = ByteBuffer.allocate( width * height * 4 ).order( ByteOrder.LITTLE_ENDIAN );
    }

    /** A new BitmapData filled with fillColor, given as its A, R, G and B bytes. */
    public static FREBitmapData newBitmapData( int width, int height, boolean transparent, Byte[] fillColor ) throws FREWrongThreadException
    {
        FREBitmapData bitmapData = new FREBitmapData( width, height, transparent );
        int argb = 0;
        for (Byte b : fillColor) argb = (argb << 8) | (b & 0xff);
        if (!transparent) argb |= 0xff000000;
        for (int i = 0; i < width * height; i++) bitmapData._bits.putInt( i * 4, argb );
        return bitmapData;
    }


    public void acquire()
    {
    }

    public void release()
    {
    }

    public int getWidth()
    {
        return _width;
    }

    public int getHeight()
    {
        return _height;
    }

    public boolean hasAlpha()
    {
        return _transparent;
    }

    /** Pixels per row. */
    public int getLineStride32()
    {
        return _width;
    }

    public ByteBuffer getBits()
    {
        return _bits.duplicate().order( ByteOrder.LITTLE_ENDIAN );
    }

    public void invalidateRect( int x, int y, int width, int height )
    {
    }


    @Override
    public String toString()
    {
        return "bitmap:" + _width + "x" + _height;
    }
}
