/*
 * Stand-in for the Adobe AIR runtime: the wrapper around the activity the runtime runs in. The host
 * sets the activity and forwards its lifecycle, results and configuration changes to the listeners.
 */
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidActivityWrapper
{
    public enum ActivityState
    {
        STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    private static final AndroidActivityWrapper INSTANCE = new AndroidActivityWrapper();

    private volatile Activity _activity;
    private final List<ActivityResultCallback> _resultListeners = new CopyOnWriteArrayList<>();
    private final List<StateChangeCallback> _stateListeners = new CopyOnWriteArrayList<>();


    public static AndroidActivityWrapper GetAndroidActivityWrapper()
    {
        return INSTANCE;
    }


    public Activity getActivity()
    {
        return _activity;
    }

    public void addActivityResultListener( ActivityResultCallback callback )
    {
        _resultListeners.add( callback );
    }

    public void removeActivityResultListener( ActivityResultCallback callback )
    {
        _resultListeners.remove( callback );
    }

    public void addActivityStateChangeListner( StateChangeCallback callback )
    {
        _stateListeners.add( callback );
    }

    public void removeActivityStateChangeListner( StateChangeCallback callback )
    {
        _stateListeners.remove( callback );
    }


    // Host side

    /** A new runtime activity: the listeners of the last one are dropped. */
    public void setActivity( Activity activity )
    {
        _activity = activity;
        _resultListeners.clear();
        _stateListeners.clear();
    }

    public void onActivityStateChanged( ActivityState state )
    {
        for (StateChangeCallback listener : _stateListeners) listener.onActivityStateChanged( state );
    }

    public void onActivityResult( int requestCode, int resultCode, Intent intent )
    {
        for (ActivityResultCallback listener : _resultListeners) listener.onActivityResult( requestCode, resultCode, intent );
    }

    public void onConfigurationChanged( Configuration config )
    {
        for (StateChangeCallback listener : _stateListeners) listener.onConfigurationChanged( config );
    }
}
