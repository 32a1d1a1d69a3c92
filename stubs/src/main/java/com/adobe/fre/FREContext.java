/*
 * Stand-in for the Adobe AIR runtime: a native extension context. The runtime takes its function map
 * and receives the status events it sends; here they go to the listener the host sets.
 */
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext
{
    private volatile BiConsumer<String, String> _statusEventListener;


    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();


    /** The activity the runtime runs in. */
    public Activity getActivity()
    {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }


    /** Hands a status event to the host; safe from any thread. */
    public void dispatchStatusEventAsync( String code, String level )
    {
        BiConsumer<String, String> listener = _statusEventListener;
        if (listener != null)
        {
            synchronized (this)
            {
                listener.accept( code, level );
            }
        }
    }


    /** Host side: where this context's status events go. */
    public void setStatusEventListener( BiConsumer<String, String> listener )
    {
        _statusEventListener = listener;
    }
}
