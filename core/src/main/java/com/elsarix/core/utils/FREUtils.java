/*
 * Bridges runtime objects and Android views by converting an FREArray to a string array, locating
 * the runtime's drawing SurfaceView, and logging a view tree. The SurfaceView search walks the
 * content view depth first in child order and stops at the first SurfaceView it meets.
 */
package com.elsarix.core.utils;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;

/**
 * Helpers between the runtime's objects and Android's.
 */
public class FREUtils
{
    private static final String TAG = FREUtils.class.getSimpleName();

    /** The array's elements as strings; no array gives an empty one. */
    public static String[] GetObjectAsArrayOfStrings( FREArray array )
    {
        if (array == null) return new String[0];
        // The runtime reports the length as a long, which is narrowed to int for the array size.
        String[] strings = new String[(int) array.getLength()];
        for (int i = 0; i < strings.length; i++)
        {
            // Null elements stay null; all others are read as strings.
            strings[i] = array.getObjectAt( i ) == null ? null : array.getObjectAt( i ).getAsString();
        }
        return strings;
    }


    /** The SurfaceView the runtime draws in, found in the activity's content view, or null. */
    public static View getAIRWindowSurfaceView( Activity activity )
    {
        if (activity == null) return null;
        return findSurfaceView( activity.findViewById( android.R.id.content ) );
    }

    public static View getAIRWindowSurfaceView( FREContext context )
    {
        // A null context, like a null activity, yields null.
        return context == null ? null : getAIRWindowSurfaceView( context.getActivity() );
    }

    private static View findSurfaceView( View view )
    {
        // A SurfaceView is returned before its own children would be searched.
        if (view instanceof SurfaceView) return view;
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                View found = findSurfaceView( group.getChildAt( i ) );
                if (found != null) return found;
            }
        }
        return null;
    }


    /** Logs the view hierarchy under root. */
    public static void listViews( ViewGroup root, String indent )
    {
        if (root == null) return;
        for (int i = 0; i < root.getChildCount(); i++)
        {
            View child = root.getChildAt( i );
            Log.d( TAG, indent + child.getClass().getName() );
            // The root itself is not logged, and each level adds two spaces of indent.
            if (child instanceof ViewGroup) listViews( (ViewGroup) child, indent + "  " );
        }
    }
}
