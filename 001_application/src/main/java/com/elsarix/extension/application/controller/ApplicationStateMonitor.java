/*
 * Registers itself with the activity for screen on and off broadcasts and keeps a PowerManager, so
 * getDeactivateCode can tell a screen lock apart from leaving the app. Registration happens in the
 * constructor and is undone by dispose. Failures in either are swallowed, which leaves the code at
 * its home default.
 */
package com.elsarix.extension.application.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.application.ApplicationExtension;
import com.elsarix.extension.application.events.ApplicationStateEvent;
import com.elsarix.extension.application.utils.Logger;

public class ApplicationStateMonitor extends BroadcastReceiver
{
    public static String TAG = ApplicationStateMonitor.class.getSimpleName();

    private IExtensionContext _extContext;

    private boolean _screenOff = false;


    public ApplicationStateMonitor( IExtensionContext extensionContext )
    {
        _extContext = extensionContext;
        if (_extContext == null)
            _extContext = ApplicationExtension.context;

        try
        {
            Logger.d( TAG, "registering state receiver" );
            IntentFilter intentFilter = new IntentFilter( Intent.ACTION_SCREEN_ON );
            intentFilter.addAction( Intent.ACTION_SCREEN_OFF );
            _extContext.getActivity().registerReceiver(this, intentFilter);
        }
        catch( Throwable e) { }
        
        try
        {
            _pm = (PowerManager)_extContext.getActivity().getSystemService(Context.POWER_SERVICE);
        }
        catch( Throwable e) {}        
    }


    
    private PowerManager _pm = null;
    /**
     * Reports CODE_LOCK only when PowerManager says the screen is off; with no PowerManager, after
     * dispose, or on any error, it reports CODE_HOME.
     */
    public String getDeactivateCode()
    {
        String code = ApplicationStateEvent.CODE_HOME;
        try
        {
            if (_pm != null)
                if (!_pm.isScreenOn())
                    code = ApplicationStateEvent.CODE_LOCK;
        }
        catch (Exception e) {}
        return code;
    }


    /**
     * The instance cannot be reused after this: a second call fails inside the try on the null
     * context, and that failure is ignored.
     */
    public void dispose()
    {
        Logger.d( TAG, "unregistering state receiver" );
        try
        {
            if (_extContext.getActivity() != null)
                _extContext.getActivity().unregisterReceiver( this );
        }
        catch( Throwable e) {}

        _pm = null;
        _extContext = null;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.d( TAG, String.format("onReceive(): %s", intent.getAction()) );

        // Records whether the latest screen broadcast turned the screen off or on.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        {
            _screenOff = true;
        }
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
        {
            _screenOff = false;

        }
    }
}
