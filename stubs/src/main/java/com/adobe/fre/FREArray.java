/* Stand-in for the Adobe AIR runtime: an ActionScript Array or Vector, holding its elements. */
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

public class FREArray extends FREObject
{
    private final List<FREObject> _elements = new ArrayList<>();
    private final boolean _fixed;


    private FREArray( int numElements, boolean fixed )
    {
        super( null );
        _fixed = fixed;
        for (int i = 0; i < numElements; i++) _elements.add( null );
    }


    public static FREArray newArray( int numElements ) throws FREWrongThreadException
    {
        return new FREArray( numElements, false );
    }

    /** A Vector.&lt;className&gt; of that length. */
    public static FREArray newArray( String className, int numElements, boolean fixed ) throws FREWrongThreadException
    {
        return new FREArray( numElements, fixed );
    }


    public long getLength()
    {
        return _elements.size();
    }

    public FREObject getObjectAt( long index )
    {
        return _elements.get( (int) index );
    }

    /** Sets an element; a growable array grows to take an index past its end. */
    public void setObjectAt( long index, FREObject value )
    {
        if (_fixed && index >= _elements.size()) throw new IndexOutOfBoundsException( "fixed length vector" );
        while (_elements.size() <= index) _elements.add( null );
        _elements.set( (int) index, value );
    }


    @Override
    public String toString()
    {
        return _elements.toString().replace( ", ", "," );
    }
}
