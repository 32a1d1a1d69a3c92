/*
 * Acts as the extension's application-level entry point. It lazily builds and caches
 * sub-controllers, checks and requests one runtime permission, switches the activity window
 * between display modes, and reports system UI visibility changes back as events. setDisplayMode
 * hooks this object onto the activity's decor view as its visibility listener, and dispose later
 * removes that hook and tears down the sub-controllers and the lifecycle listener it created.
 * Application state events are turned on through addEventListener, which creates one
 * ApplicationLifecycleListener on demand and registers it, like the alarm manager, with the shared
 * extension context's state listeners.
 */
package com.elsarix.extension.application.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.application.ApplicationExtension;
import com.elsarix.extension.application.alarms.AlarmManager;
import com.elsarix.extension.application.controller.device.DeviceController;
import com.elsarix.extension.application.controller.view.ViewController;
import com.elsarix.extension.application.defaults.DefaultsController;
import com.elsarix.extension.application.events.ApplicationEvents;
import com.elsarix.extension.application.events.DeviceOrientation;
import com.elsarix.extension.application.keychain.KeychainController;
import com.elsarix.extension.application.permissions.Authorisation;
import com.elsarix.extension.application.settings.SettingsController;
import com.elsarix.extension.application.utils.Logger;

public class ApplicationController 	extends ActivityStateListener
									implements 	View.OnSystemUiVisibilityChangeListener,
												View.OnFocusChangeListener
{
    private static final String TAG = ApplicationController.class.getSimpleName();
    private IExtensionContext _extContext;
    private Authorisation _authorisation;
    private String[] _permissions;
    


    //
    //  SUBCONTROLLERS
    //
    private DefaultsController _defaults;
    /**
     * Each sub-controller getter follows the same pattern: the instance is created on first call
     * with the extension context, and the same instance is returned until dispose clears the
     * field.
     */
    public DefaultsController defaults()
    {
        if (_defaults == null)
        {
            _defaults = new DefaultsController( _extContext );
        }
        return _defaults;
    }


    private KeychainController _keychain = null;
    public KeychainController keychain()
    {
        if (_keychain == null)
        {
            _keychain = new KeychainController( _extContext );
        }
        return _keychain;
    }


    private SettingsController _settings = null;
    public SettingsController settings()
    {
        if (_settings == null)
        {
            _settings = new SettingsController( _extContext );
        }
        return _settings;
    }


    private AlarmManager _alarmManager = null;
    public AlarmManager alarmManager()
    {
        if (_alarmManager == null)
        {
            _alarmManager = new AlarmManager( _extContext );
            // Registered with ApplicationExtension.context rather than _extContext so the alarm
            // manager receives activity state callbacks; this happens only once, when the instance
            // is first built.
            ApplicationExtension.context.addStateListener(_alarmManager);
        }
        return _alarmManager;
    }


    private DeviceController _device = null;
    public DeviceController device()
    {
        if (_device == null)
        {
            _device = new DeviceController( _extContext );
        }
        return _device;
    }


    private ViewController _view = null;
    public ViewController view()
    {
        if (_view == null)
        {
            _view = new ViewController( _extContext );
        }
        return _view;
    }
    


    /**
     * Window flags and system UI visibility most recently applied by setDisplayMode, plus the
     * defaults it restores.
     */
    private int _windowFlagsDefaults = 0;
    private int _windowFlags = 0;
    private int _systemUiVisibility = 0;
    private int _systemUiVisibilityDefaults = 0;
    /**
     * Decor view focus listener captured by setDisplayMode, so onFocusChange can forward to it.
     */
    private View.OnFocusChangeListener _focusChangeListener = null;




    /**
     * The permission methods below check and request only READ_PHONE_STATE.
     */
    public ApplicationController( final IExtensionContext extContext )
    {
        _extContext = extContext;
        _authorisation = new Authorisation( _extContext );
        _permissions = new String[]{ "android.permission.READ_PHONE_STATE" };
    }
    
    
    /**
     * Only sub-controllers that were actually created are touched. Device and keychain are simply
     * dropped, while the others are disposed first. Calling a getter after dispose builds a fresh
     * instance.
     */
    public void dispose()
    {
        if (_defaults != null)
        {
            _defaults.dispose();
            _defaults = null;
        }

        if (_alarmManager != null)
        {
            _alarmManager.dispose();
            _alarmManager = null;
        }

        if (_device != null)
        {
            _device = null;
        }

        if (_keychain != null)
        {
            _keychain = null;
        }

        if (_settings != null)
        {
            _settings.dispose();
            _settings = null;
        }

        if (_view != null)
        {
            _view.dispose();
            _view = null;
        }

        if (_lifecycleListener != null)
        {
            _lifecycleListener.dispose();
            _lifecycleListener = null;
        }

        // setDisplayMode registers this controller for the decor view's visibility changes.
        if (_extContext.getActivity() != null)
        {
            // Detaching the listener stops visibility changes from being reported as events after
            // dispose.
            _extContext.getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener( null );
        }
    }


    
    
    /**
     * Checks run in order, so granted permissions report "authorised" even if an explanation would
     * also be suggested; anything neither granted nor needing explanation is "not_determined".
     */
    public String authorisationStatus()
    {
        Logger.d( TAG, "authorisationStatus()" );
        if (_authorisation.hasPermissions( _permissions ))         return "authorised";
        if (_authorisation.shouldExplainPermissions( _permissions )) return "should_explain";
        return "not_determined";
    }    
    
    
    public boolean hasAccess()
    {
        Logger.d( TAG, "hasAccess()" );
        return _authorisation.hasPermissions( _permissions );
    }
    
    
    public boolean requestAccess()
    {
        Logger.d( TAG, "requestAccess()" );
        return _authorisation.requestPermissions( _permissions );
    }


    //
    //  DISPLAY MODES
    //

	@SuppressLint("InlinedApi")
	public void setDisplayMode( final String mode )
	{
        Logger.d( TAG, "setDisplayMode( %s )", mode );

		// Needs an activity; with none, the getWindow call throws and no mode is applied.
		final Activity activity = _extContext.getActivity();
		// Each call first records the current visibility, so an unrecognised mode string changes
		// no flags and only triggers the final layout request.
		_systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();

		// The first call saves the decor view's existing focus listener and takes the current
		// visibility as the defaults that FULLSCREEN and the pre-Jelly Bean IMMERSIVE fallback
		// restore. If the decor view has no focus listener, the field stays null, so this block
		// runs again on later calls and re-reads the defaults.
		if (_focusChangeListener == null)
		{
			_focusChangeListener = activity.getWindow().getDecorView().getOnFocusChangeListener();
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener( this );
			_systemUiVisibilityDefaults = _systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
		}
		
		// 0x84000D00: all window flags any display mode may have set, cleared before applying a new mode
		if (mode.equals( ApplicationDisplayModes.FULLSCREEN ))
		{
			// The full-screen modes share one order: clear, reapply the default flags, set the
			// visibility, and set the mode's own window flags last.
			_systemUiVisibility = _systemUiVisibilityDefaults;
			_windowFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().clearFlags( 0x84000D00 );
			activity.getWindow().setFlags( _windowFlagsDefaults, _windowFlagsDefaults );
			activity.getWindow().getDecorView().setSystemUiVisibility( _systemUiVisibility );
			activity.getWindow().setFlags( _windowFlags, _windowFlags );
		}
		else if (mode.equals( ApplicationDisplayModes.FULLSCREEN_WITH_STATUSBAR ))
		{
			// Lays content out behind a status bar that stays visible;
			// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar's background.
			_systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			_windowFlags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			activity.getWindow().clearFlags( 0x84000D00 );
			activity.getWindow().setFlags( _windowFlagsDefaults, _windowFlagsDefaults );
			activity.getWindow().getDecorView().setSystemUiVisibility( _systemUiVisibility );
			activity.getWindow().setFlags( _windowFlags, _windowFlags );
		}
		else if (mode.equals( ApplicationDisplayModes.NORMAL ))
		{
			activity.getWindow().clearFlags( 0x84000D00 );
			activity.getWindow().setFlags( _windowFlagsDefaults, _windowFlagsDefaults );

			_systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			activity.getWindow().getDecorView().setSystemUiVisibility( _systemUiVisibility );

			// FLAG_FORCE_NOT_FULLSCREEN keeps the status bar shown even if other code asks for
			// full screen.
			_windowFlags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
			activity.getWindow().setFlags( _windowFlags, _windowFlags );
		}
		else if (mode.equals( ApplicationDisplayModes.IMMERSIVE ))
		{
			activity.getWindow().clearFlags( 0x84000D00 );
			activity.getWindow().setFlags( _windowFlagsDefaults, _windowFlagsDefaults );
        	// Sticky immersive hides both bars and lets them come back for a moment on a swipe;
        	// below Jelly Bean this falls back to the plain FLAG_FULLSCREEN window flag.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        	{
        		_systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        		activity.getWindow().getDecorView().setSystemUiVisibility( _systemUiVisibility );
        	}
        	else
        	{
				_systemUiVisibility = _systemUiVisibilityDefaults;
				_windowFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        		activity.getWindow().setFlags( _windowFlags, _windowFlags );
        	}
		}
		else if (mode.equals( ApplicationDisplayModes.UI_NAVIGATION_HIDE ))
		{
			// The three UI_NAVIGATION modes only replace the system UI visibility and leave the
			// window flags as the last full mode set them, so the two combine.
			_systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			activity.getWindow().getDecorView().setSystemUiVisibility( _systemUiVisibility );
		}
		else if (mode.equals( ApplicationDisplayModes.UI_NAVIGATION_LOW_PROFILE ))
		{
			_systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			activity.getWindow().getDecorView().setSystemUiVisibility( _systemUiVisibility );
		}
		else if (mode.equals( ApplicationDisplayModes.UI_NAVIGATION_VISIBLE ))
		{
			_systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			activity.getWindow().getDecorView().setSystemUiVisibility( _systemUiVisibility );
		}
		
		// Asks for a new layout pass so the changed flags take effect on the current view tree.
		activity.getWindow().getDecorView().requestLayout();
	}


    
    
    /**
     * Notification that the visibility of the status bar has changed.
     */
    @Override
    public void onSystemUiVisibilityChange( int visibility )
    {
    	try
    	{
			// visibilityToString names only exact single-flag values; combined flags arrive as
			// "unknown", and that string is still dispatched.
			String visibilityString = ApplicationDisplayModes.visibilityToString(visibility);
			Logger.d( TAG, "updateSystemUiVisibility( %d ) :: %s", visibility, visibilityString );
			if (_extContext != null)
				_extContext.dispatchEvent( ApplicationEvents.UI_NAVIGATION_CHANGED, visibilityString );
    	}
    	catch (Exception e) { e.printStackTrace(); }
    }


	//
	//  FOCUS CHANGE
	//
	


	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Forwards to the decor view's focus listener captured in setDisplayMode; before that
		// capture, nothing happens.
		if (_focusChangeListener != null)
			_focusChangeListener.onFocusChange(v, hasFocus);
	}
	
	
    


	//
	//  APPLICATION LIFECYCLE
	//
	
	private ApplicationLifecycleListener _lifecycleListener = null;
	/**
	 * Returns null until addEventListener has been called with one of the application state types,
	 * and again after dispose.
	 */
	public ApplicationLifecycleListener getLifecycleListener()
	{		
		return _lifecycleListener;
	}


	
	/**
	 * All four application state types share one lifecycle listener, which is created and
	 * registered on the first such call; later calls, and calls with any other type, change
	 * nothing. A null type makes the string switch throw, which is caught and logged.
	 */
	public void addEventListener( String type )
	{
		Logger.d( TAG, "addEventListener()"  );
        try
        {
            switch (type)
            {
                case "applicationstate:activate":
                case "applicationstate:background":
                case "applicationstate:foreground":
                case "applicationstate:deactivate":
                if (_lifecycleListener == null)
                {
                    _lifecycleListener = new ApplicationLifecycleListener(_extContext);
                    ApplicationExtension.context.addStateListener(_lifecycleListener);
                }
                    break;
            }
            
        }
        catch (Exception e)
        {
            Logger.d( TAG, "addLifecycleListener(): ERROR: %s", e.getMessage() );
        }
	}


	
	/**
	 * Only logs; a lifecycle listener created by addEventListener stays registered until dispose.
	 */
	public void removeEventListener( String type )
	{
		Logger.d( TAG, "removeEventListener()"  );
	}
	
	
	

    //
    //  ORIENTATION
    //
    

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        Logger.d( TAG, "onConfigurationChanged: %d", configuration.orientation );
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        }

        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        }        
    }






	/**
	 * Returns true once the request reaches the activity, and false when the conversion or the
	 * activity call throws, for example when there is no activity.
	 */
	public boolean setRequestedOrientation( String orientation )
	{
		Logger.d( TAG, "setRequestedOrientation( %s )", orientation );
		try
		{
			int 	orientationInt = DeviceOrientation.orientationStringToInt( orientation );
			_extContext.getActivity().setRequestedOrientation( orientationInt );
			return true;
		}
		catch (Throwable e)
		{
		}
		return false;
	}










}
