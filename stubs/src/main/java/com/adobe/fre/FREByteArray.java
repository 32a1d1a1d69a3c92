/*
 * Stand-in for the Adobe AIR runtime: an ActionScript ByteArray, holding its bytes. Setting its
 * "length" property resizes it; getBytes() is valid between acquire() and release().
 */
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FREByteArray extends FREObject
{
    private byte[] _bytes = new byte[0];


    private FREByteArray()
    {
        super( null );
    }

    public static FREByteArray newByteArray() throws FREWrongThreadException
    {
        return new FREByteArray();
    }


    public void acquire()
    {
    }

    public ByteBuffer getBytes()
    {
        return ByteBuffer.wrap( _bytes );
    }

    public long getLength()
    {
        return _bytes.length;
    }

    public void release()
    {
    }


    @Override
    public FREObject getProperty( String name )
    {
        return "length".equals( name ) ? new FREObject( _bytes.length ) : super.getProperty( name );
    }

    @Override
    public void setProperty( String name, FREObject value )
    {
        if ("length".equals( name )) _bytes = Arrays.copyOf( _bytes, value.getAsInt() );
        else super.setProperty( name, value );
    }


    @Override
    public String toString()
    {
        StringBuilder hex = new StringBuilder( "bytes:" );
        for (byte b : _bytes) hex.append( String.format( "%02x", b ) );
        return hex.toString();
    }
}
