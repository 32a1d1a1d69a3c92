package com.elsarix.core;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Receives the runtime activity's lifecycle, results and configuration changes from a context;
 * each method does nothing unless overridden.
 */
public class ActivityStateListener
{
    /**
     * Every callback is a no-op here, so subclasses override only the ones they need.
     */
    public ActivityStateListener()
    {
    }

    public void onStart() { }

    public void onStop() { }

    public void onPause() { }

    public void onResume() { }

    public void onRestart() { }

    public void onDestroy() { }

    public void onActivityResult( int requestCode, int resultCode, Intent data ) { }

    public void onConfigurationChanged( Configuration config ) { }
}
