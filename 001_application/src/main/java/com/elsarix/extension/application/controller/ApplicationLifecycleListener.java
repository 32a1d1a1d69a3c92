/*
 * Turns process and activity lifecycle callbacks into application state events. Process-wide
 * ON_STOP and ON_START from ProcessLifecycleOwner produce background and foreground events, while
 * the activity callbacks onPause and onResume produce deactivate and activate events. An
 * ApplicationStateMonitor supplies the home or lock code for background and deactivate events. The
 * monitor is disposed on background and on destroy and rebuilt on start, so its screen receiver is
 * registered only while needed.
 */
package com.elsarix.extension.application.controller;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.application.ApplicationExtension;
import com.elsarix.extension.application.events.ApplicationStateEvent;
import com.elsarix.extension.application.utils.Logger;

public class ApplicationLifecycleListener 	extends ActivityStateListener implements LifecycleObserver
{
	
	private static final String TAG = ApplicationLifecycleListener.class.getSimpleName();
	
	
	
	/**
	 * A null context falls back to the shared extension context. If observer registration fails,
	 * the failure is ignored, and only the activity callbacks produce events.
	 */
	public ApplicationLifecycleListener( IExtensionContext extensionContext )
	{
		_extContext = extensionContext;
		if (_extContext == null)
			_extContext = ApplicationExtension.context;
		
        _monitor = new ApplicationStateMonitor( _extContext );

        try
        {
			ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        }
        catch (Throwable e) {}
	}



	public void dispose()
	{
        if (_monitor != null)
        {
            _monitor.dispose();
            _monitor = null;
        }
	}
	

	
	
	
    private IExtensionContext _extContext = null;
	private ApplicationStateMonitor _monitor = null;
	
	
	
	/**
	 * Returns an empty string when there is no monitor, whereas the event dispatches below fall
	 * back to CODE_HOME in that case.
	 */
	public String getDeactivateCode() { if (_monitor != null) return _monitor.getDeactivateCode(); return ""; }

	
	
	// The first ON_START only marks the listener as started; later ones dispatch the foreground event
	private String _state = "unknown";

	


	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void backgroundListener()
	{
	    Logger.d( TAG, "backgroundListener" );
		// The code is read before the monitor is disposed, because it is gone afterwards; the
		// ON_START handler rebuilds it.
		_extContext.dispatchEvent( "applicationstate:background", ApplicationStateEvent.formatForEvent((_monitor == null) ? ApplicationStateEvent.CODE_HOME : _monitor.getDeactivateCode(), "") );
        if (_monitor != null)
        {
            _monitor.dispose();
            _monitor = null;
        }
	}
	
	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	public void deactivateListener()
	{
        Logger.d( TAG, "deactivateListener" );
	}
	
	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	public void activateListener()
	{
        Logger.d( TAG, "activateListener" );
	}
	
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void foregroundListener()
	{
        Logger.d( TAG, "foregroundListener" );
        // Rebuilt here because backgroundListener disposed it on the previous ON_STOP.
        if (_monitor == null)
        {
            _monitor = new ApplicationStateMonitor( _extContext );
        }
        if (_state != "started")
        {
            _state = "started";                        
            return;
        }
		_extContext.dispatchEvent( "applicationstate:foreground", ApplicationStateEvent.formatForEvent("", "") );
        
	}
    
    
    @Override
    public void onPause()
    {
        // The code is lock when the screen is off at pause time, otherwise home, and home when
        // there is no monitor.
        _extContext.dispatchEvent( "applicationstate:deactivate", ApplicationStateEvent.formatForEvent((_monitor == null) ? ApplicationStateEvent.CODE_HOME : _monitor.getDeactivateCode(), "") );
    }

    @Override
    public void onResume()
    {
        _extContext.dispatchEvent( "applicationstate:activate", ApplicationStateEvent.formatForEvent("", "") );
    }

    @Override
    public void onDestroy()
    {
        if (_monitor != null)
        {
            _monitor.dispose();
            _monitor = null;
        }
    }

    @Override
    public void onStart()
    {
        if (_monitor == null)
        {
            _monitor = new ApplicationStateMonitor( _extContext );
        }
    }
    
    
    
}
