/*
 * Native half of an AIR extension context: it publishes the named native functions the
 * ActionScript side can call, builds the controller, display and soft keyboard helpers on demand,
 * and passes the host Activity's lifecycle states, activity results and configuration changes on
 * to them. The constructor registers with the AIR activity wrapper, which then calls back into
 * this object. Each helper is added to the listener list only when first requested, so it hears
 * only events that arrive after that point. dispose() reverses the setup: it empties the list,
 * unregisters from the wrapper and disposes the helpers. Events travel back to ActionScript
 * through dispatchEvent, which drops any failure.
 */
package com.elsarix.extension.application;

import android.content.Intent;
import android.content.res.Configuration;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.application.controller.ApplicationController;
import com.elsarix.extension.application.display.DisplayController;
import com.elsarix.extension.application.functions.AddEventListenerFunction;
import com.elsarix.extension.application.functions.CheckURLSchemeSupportFunction;
import com.elsarix.extension.application.functions.GetDeactivateCodeFunction;
import com.elsarix.extension.application.functions.ImplementationFunction;
import com.elsarix.extension.application.functions.IsSupportedFunction;
import com.elsarix.extension.application.functions.RemoveEventListenerFunction;
import com.elsarix.extension.application.functions.SetDisplayModeFunction;
import com.elsarix.extension.application.functions.SetRequestedOrientationFunction;
import com.elsarix.extension.application.functions.SetStatusBarHiddenFunction;
import com.elsarix.extension.application.functions.VersionFunction;
import com.elsarix.extension.application.functions.accessibility.VoiceOverEnabledFunction;
import com.elsarix.extension.application.functions.alarms.CancelAlarmByIdFunction;
import com.elsarix.extension.application.functions.alarms.CancelAlarmFunction;
import com.elsarix.extension.application.functions.alarms.CancelAllAlarmsFunction;
import com.elsarix.extension.application.functions.alarms.RegisterFunction;
import com.elsarix.extension.application.functions.alarms.SetAlarmFunction;
import com.elsarix.extension.application.functions.auth.AuthorisationStatusFunction;
import com.elsarix.extension.application.functions.auth.HasAccessFunction;
import com.elsarix.extension.application.functions.auth.RequestAccessFunction;
import com.elsarix.extension.application.functions.autostart.IsAutoStartEnabledFunction;
import com.elsarix.extension.application.functions.autostart.SetAutoStartFunction;
import com.elsarix.extension.application.functions.autostart.WasAutoStartedFunction;
import com.elsarix.extension.application.functions.defaults.DefaultsGetBooleanFunction;
import com.elsarix.extension.application.functions.defaults.DefaultsGetIntFunction;
import com.elsarix.extension.application.functions.defaults.DefaultsGetNumberFunction;
import com.elsarix.extension.application.functions.defaults.DefaultsGetObjectFunction;
import com.elsarix.extension.application.functions.defaults.DefaultsGetStringFunction;
import com.elsarix.extension.application.functions.defaults.DefaultsRemoveFunction;
import com.elsarix.extension.application.functions.defaults.DefaultsSaveFunction;
import com.elsarix.extension.application.functions.defaults.DefaultsSetBooleanFunction;
import com.elsarix.extension.application.functions.defaults.DefaultsSetIntFunction;
import com.elsarix.extension.application.functions.defaults.DefaultsSetNumberFunction;
import com.elsarix.extension.application.functions.defaults.DefaultsSetObjectFunction;
import com.elsarix.extension.application.functions.defaults.DefaultsSetStringFunction;
import com.elsarix.extension.application.functions.device.BrandFunction;
import com.elsarix.extension.application.functions.device.DisplayMetricsFunction;
import com.elsarix.extension.application.functions.device.GetFilesDirFunction;
import com.elsarix.extension.application.functions.device.IsDeviceIdleModeFunction;
import com.elsarix.extension.application.functions.device.IsPowerSaveModeFunction;
import com.elsarix.extension.application.functions.device.LocalTimeZoneFunction;
import com.elsarix.extension.application.functions.device.LocaleFunction;
import com.elsarix.extension.application.functions.device.ManufacturerFunction;
import com.elsarix.extension.application.functions.device.ModelFunction;
import com.elsarix.extension.application.functions.device.OperatingSystemFunction;
import com.elsarix.extension.application.functions.device.ProductFunction;
import com.elsarix.extension.application.functions.device.PropertiesFunction;
import com.elsarix.extension.application.functions.device.StartGeneratingDeviceOrientationEventsFunction;
import com.elsarix.extension.application.functions.device.StopGeneratingDeviceOrientationEventsFunction;
import com.elsarix.extension.application.functions.device.UniqueIdFunction;
import com.elsarix.extension.application.functions.display.GetDisplayCutoutFunction;
import com.elsarix.extension.application.functions.display.GetStatusBarHeightFunction;
import com.elsarix.extension.application.functions.display.GetSystemUiVisibilityFunction;
import com.elsarix.extension.application.functions.display.SetLayoutModeFunction;
import com.elsarix.extension.application.functions.display.SetNavigationBarColourFunction;
import com.elsarix.extension.application.functions.display.SetNavigationBarStyleFunction;
import com.elsarix.extension.application.functions.display.SetStatusBarColourFunction;
import com.elsarix.extension.application.functions.display.SetStatusBarStyleFunction;
import com.elsarix.extension.application.functions.display.SetSystemUiVisibilityFunction;
import com.elsarix.extension.application.functions.display.UserInterfaceStyleFunction;
import com.elsarix.extension.application.functions.display.WillCutoutAffectViewFunction;
import com.elsarix.extension.application.functions.keyboard.GetHeightFunction;
import com.elsarix.extension.application.functions.keyboard.GetWidthFunction;
import com.elsarix.extension.application.functions.keyboard.GetXFunction;
import com.elsarix.extension.application.functions.keyboard.GetYFunction;
import com.elsarix.extension.application.functions.keyboard.SetAdjustModeFunction;
import com.elsarix.extension.application.functions.keychain.GetFunction;
import com.elsarix.extension.application.functions.keychain.RemoveFunction;
import com.elsarix.extension.application.functions.keychain.SetFunction;
import com.elsarix.extension.application.functions.settings.GetBooleanFunction;
import com.elsarix.extension.application.functions.settings.GetIntFunction;
import com.elsarix.extension.application.functions.settings.GetNumberFunction;
import com.elsarix.extension.application.functions.settings.GetObjectFunction;
import com.elsarix.extension.application.functions.settings.GetStringFunction;
import com.elsarix.extension.application.functions.settings.OpenSettingsScreenFunction;
import com.elsarix.extension.application.functions.settings.SetBooleanFunction;
import com.elsarix.extension.application.functions.settings.SetIntFunction;
import com.elsarix.extension.application.functions.settings.SetNumberFunction;
import com.elsarix.extension.application.functions.settings.SetObjectFunction;
import com.elsarix.extension.application.functions.settings.SetStringFunction;
import com.elsarix.extension.application.functions.view.AddBitmapOverlayFunction;
import com.elsarix.extension.application.functions.view.BackButtonHelperFunction;
import com.elsarix.extension.application.functions.view.BlackScreenHelperFunction;
import com.elsarix.extension.application.functions.view.RemoveBitmapOverlayFunction;
import com.elsarix.extension.application.keyboard.SoftKeyboard;
import com.elsarix.extension.application.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves both as the FRE context that ActionScript calls and as the result and state-change
 * callback of the activity wrapper, so every Activity event reaches the extension through this one
 * object.
 */
public class ApplicationContext extends FREContext
		implements IExtensionContext, StateChangeCallback, ActivityResultCallback {
	public static final String     TAG                    = ApplicationContext.class.getSimpleName();
	public static final String     VERSION                = "3";
	public static final String     IMPLEMENTATION         = "Android";
	public static final String     SHARED_PREFERENCES_NAME = "com.elsarix.Application";
	public              boolean    v                      = true;
	/**
	 * Used to communicate with the Air parent Activity
	 */
	private             AndroidActivityWrapper _aaw;
	/**
	 * Listeners are notified in the order they were added. The lazy accessors below add each
	 * helper exactly once, because their null check prevents a second add.
	 */
	private             ArrayList<ActivityStateListener> _stateListeners;


	/**
	 * Registration happens here rather than on first use, so the wrapper reports activity results
	 * and state changes from the moment the context exists.
	 */
	public ApplicationContext()
	{
		//Determine the Activity Wrapper so that we can add state change and activity result listeners
		//to snoop on Activity status
		_aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
		_aaw.addActivityResultListener( this );
		_aaw.addActivityStateChangeListner( this );

		// The list starts empty. Until a helper is requested, or the first STARTED state arrives,
		// incoming events are logged and reach no one.
		_stateListeners = new ArrayList<ActivityStateListener>();
	}


	/**
	 * The listener list is cleared first, so none of the helpers torn down below receives a
	 * further event. The null check on _aaw makes a second dispose() call skip unregistering
	 * rather than fail. Each helper is set back to null after disposal, so calling its accessor
	 * afterwards builds a new instance.
	 */
	public void dispose()
	{
		_stateListeners.clear();
		
		if (_aaw != null)
		{
			_aaw.removeActivityResultListener(this);
			_aaw.removeActivityStateChangeListner(this);
			_aaw = null;
		}
		
		if (_controller != null)
		{
			_controller.dispose();
			_controller = null;
		}
		if (_display != null)
		{
			_display.dispose();
			_display = null;
		}
		if (_keyboard != null)
		{
			_keyboard.dispose();
			_keyboard = null;
		}
	}


	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A fresh map with new function instances is built on every call. The string keys are the
		// names the ActionScript side passes when it calls into the extension, so renaming a key
		// breaks those callers. All keys here are distinct; a duplicate key would silently replace
		// the earlier entry through HashMap.put.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		//core
		functionMap.put( "isSupported", new IsSupportedFunction() );
		functionMap.put( "version", new VersionFunction() );
		functionMap.put( "implementation", new ImplementationFunction() );
		functionMap.put( "setDisplayMode", new SetDisplayModeFunction() );
		functionMap.put( "getDeactivateCode", new GetDeactivateCodeFunction() );
		functionMap.put( "addEventListener", new AddEventListenerFunction() );
		functionMap.put( "removeEventListener", new RemoveEventListenerFunction() );

		functionMap.put( "authorisationStatus",     new AuthorisationStatusFunction() );
		functionMap.put( "hasAccess",               new HasAccessFunction() );
		functionMap.put( "requestAccess",           new RequestAccessFunction() );
		functionMap.put( "setRequestedOrientation", new SetRequestedOrientationFunction() );

		functionMap.put( "setAutoStart",       new SetAutoStartFunction() );
		functionMap.put( "wasAutoStarted",     new WasAutoStartedFunction() );
		functionMap.put( "isAutoStartEnabled", new IsAutoStartEnabledFunction() );

		//display
		functionMap.put( "display_setDisplayMode", new com.elsarix.extension.application.functions.display.SetDisplayModeFunction() );
		functionMap.put( "display_setLayoutMode", new SetLayoutModeFunction() );
		functionMap.put( "display_willCutoutAffectView", new WillCutoutAffectViewFunction() );
		functionMap.put( "display_getDisplayCutout", new GetDisplayCutoutFunction() );
		functionMap.put( "display_setSystemUiVisibility", new SetSystemUiVisibilityFunction() );
		functionMap.put( "display_getSystemUiVisibility", new GetSystemUiVisibilityFunction() );
		functionMap.put( "display_userInterfaceStyle", new UserInterfaceStyleFunction() );

		// device
		functionMap.put( "device_uniqueId",               new UniqueIdFunction() );
		functionMap.put( "device_brand",                  new BrandFunction() );
		functionMap.put( "device_manufacturer",           new ManufacturerFunction() );
		functionMap.put( "device_model",                  new ModelFunction() );
		functionMap.put( "device_product",                new ProductFunction() );
		functionMap.put( "device_properties",             new PropertiesFunction() );
		functionMap.put( "device_os",                     new OperatingSystemFunction() );
		functionMap.put( "device_getFilesDir",            new GetFilesDirFunction() );
		functionMap.put( "device_isDeviceIdleMode",       new IsDeviceIdleModeFunction() );
		functionMap.put( "device_isPowerSaveMode",        new IsPowerSaveModeFunction() );
		// Fully qualified because the core AddEventListenerFunction and
		// RemoveEventListenerFunction are already imported under the same simple names.
		functionMap.put( "device_addEventListener",       new com.elsarix.extension.application.functions.device.AddEventListenerFunction() );
		functionMap.put( "device_removeEventListener",    new com.elsarix.extension.application.functions.device.RemoveEventListenerFunction() );

		// These keys have no "device_" prefix even though the classes live in the device package.
		// Callers use the exact strings shown.
		functionMap.put( "displayMetrics", new DisplayMetricsFunction() );
		functionMap.put( "startGeneratingDeviceOrientationEvents", new StartGeneratingDeviceOrientationEventsFunction() );
		functionMap.put( "stopGeneratingDeviceOrientationEvents", new StopGeneratingDeviceOrientationEventsFunction() );

		functionMap.put( "locale",             new LocaleFunction() );
		functionMap.put( "device_localTimeZone", new LocalTimeZoneFunction() );

		functionMap.put( "checkUrlSchemeSupport", new CheckURLSchemeSupportFunction() );
		functionMap.put( "setStatusBarStyle",     new SetStatusBarStyleFunction() );
		functionMap.put( "setStatusBarHidden",    new SetStatusBarHiddenFunction() );
		functionMap.put( "setStatusBarColour",    new SetStatusBarColourFunction() );


		functionMap.put( "setNavigationBarColour", new SetNavigationBarColourFunction() );
		functionMap.put( "setNavigationBarStyle", new SetNavigationBarStyleFunction() );
		functionMap.put( "getStatusBarHeight",    new GetStatusBarHeightFunction() );

		//Defaults
		functionMap.put( "defaults_save",       new DefaultsSaveFunction() );
		functionMap.put( "defaults_remove",     new DefaultsRemoveFunction() );
		functionMap.put( "defaults_setBoolean", new DefaultsSetBooleanFunction() );
		functionMap.put( "defaults_getBoolean", new DefaultsGetBooleanFunction() );
		functionMap.put( "defaults_setString",  new DefaultsSetStringFunction() );
		functionMap.put( "defaults_getString",  new DefaultsGetStringFunction() );
		functionMap.put( "defaults_setNumber",  new DefaultsSetNumberFunction() );
		functionMap.put( "defaults_getNumber",  new DefaultsGetNumberFunction() );
		functionMap.put( "defaults_setInt",     new DefaultsSetIntFunction() );
		functionMap.put( "defaults_getInt",     new DefaultsGetIntFunction() );
		functionMap.put( "defaults_setObject",  new DefaultsSetObjectFunction() );
		functionMap.put( "defaults_getObject",  new DefaultsGetObjectFunction() );

		//Keychain
		functionMap.put( "keychain_isSupported",            new com.elsarix.extension.application.functions.keychain.IsSupportedFunction() );
		functionMap.put( "keychain_set",                    new SetFunction());
		functionMap.put( "keychain_get",                    new GetFunction());
		functionMap.put( "keychain_remove",                    new RemoveFunction());

		//Settings
		functionMap.put( "settings_isSupported",            new com.elsarix.extension.application.functions.settings.IsSupportedFunction() );
		functionMap.put( "settings_openSettingsScreen",             new OpenSettingsScreenFunction() );
		functionMap.put( "settings_setBoolean",             new SetBooleanFunction() );
		functionMap.put( "settings_getBoolean",             new GetBooleanFunction());
		functionMap.put( "settings_setString",              new SetStringFunction() );
		functionMap.put( "settings_getString",              new GetStringFunction());
		functionMap.put( "settings_setNumber",              new SetNumberFunction() );
		functionMap.put( "settings_getNumber",              new GetNumberFunction());
		functionMap.put( "settings_setInt",                 new SetIntFunction() );
		functionMap.put( "settings_getInt",                 new GetIntFunction());
		functionMap.put( "settings_setObject",              new SetObjectFunction() );
		functionMap.put( "settings_getObject",              new GetObjectFunction());

		//AlarmManager Functions
		functionMap.put( "alarmManager_isSupported",        new com.elsarix.extension.application.functions.alarms.IsSupportedFunction() );
		functionMap.put( "alarmManager_register",			new RegisterFunction());
		functionMap.put( "alarmManager_setAlarm",			new SetAlarmFunction());
		functionMap.put( "alarmManager_cancelAlarm",		new CancelAlarmFunction());
		functionMap.put( "alarmManager_cancelAlarmById",	new CancelAlarmByIdFunction());
		functionMap.put( "alarmManager_cancelAllAlarms",	new CancelAllAlarmsFunction());

		//Keyboard Functions
		functionMap.put( "softKeyboard_setAdjustMode",		new SetAdjustModeFunction());
		functionMap.put( "softKeyboard_getWidth",			new GetWidthFunction());
		functionMap.put( "softKeyboard_getHeight",			new GetHeightFunction());
		functionMap.put( "softKeyboard_getX",				new GetXFunction());
		functionMap.put( "softKeyboard_getY",				new GetYFunction());
		
		// View Helpers
		functionMap.put( "blackScreenHelper",				new BlackScreenHelperFunction());
		functionMap.put( "backButtonHelper",				new BackButtonHelperFunction() );
		functionMap.put( "addBitmapOverlay",				new AddBitmapOverlayFunction() );
		functionMap.put( "removeBitmapOverlay",				new RemoveBitmapOverlayFunction() );

		// Accessibility
		functionMap.put( "accessibility_voiceOverEnabled", 	new VoiceOverEnabledFunction() );
		
		return functionMap;
	}


	/**
	 * Shared by every caller of controller(). It is null until first requested and again after
	 * dispose().
	 */
	private ApplicationController _controller = null;

	/**
	 * Check-then-create: the first call builds the controller with this context and subscribes it
	 * to Activity events, and later calls return the same instance. Because the subscription
	 * happens here, a controller created mid-lifecycle misses the states that came before it.
	 */
	public ApplicationController controller()
	{
		if (_controller == null)
		{
			_controller = new ApplicationController( this );
			addStateListener( _controller );
		}
		return _controller;
	}

	private DisplayController _display = null;

	/**
	 * Same lazy pattern as controller(): it builds once, subscribes once, and then returns the
	 * cached instance.
	 */
	public DisplayController display()
	{
		if (_display == null)
		{
			_display = new DisplayController( this );
			addStateListener( _display );
		}
		return _display;
	}
	
	private SoftKeyboard _keyboard = null;

	/**
	 * Same lazy pattern: the keyboard is built and subscribed on first request only.
	 */
	public SoftKeyboard keyboard()
	{
		if (_keyboard == null)
		{
			_keyboard = new SoftKeyboard( this );
			addStateListener( _keyboard );
		}
		return _keyboard;
	}

	/**
	 * Appends without checking for duplicates. A listener added twice receives every event twice,
	 * and the later addition is notified after earlier listeners.
	 */
	public void addStateListener(ActivityStateListener listener)
	{
		_stateListeners.add( listener );
	}

	
	/** 
	 * Dispatch event to ANE
	 * 
	 * @param code
	 * @param data
	 */
	@Override
	public void dispatchEvent(String code, String data) 
	{
		// Any exception from the asynchronous dispatch is caught and discarded, so the native
		// caller never sees a failure and the event is lost silently.
		try
		{
			dispatchStatusEventAsync( code, data );
		}
		catch (Exception e)
		{	
		}
	}
	
	
	///////////////////////////////////////////////////////////////
	// Activity Result Listener
	//
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Logger.d( TAG, "onActivityResult( %d, %d, ... )", requestCode, resultCode );
		// Forwards to each listener in registration order. There is no try here, unlike the
		// state-change path, so an exception in one listener skips the remaining listeners and
		// propagates to the wrapper.
		for (ActivityStateListener l : _stateListeners)
		{
			l.onActivityResult( requestCode, resultCode, intent );
		}
	}
	

	
	///////////////////////////////////////////////////////////////
	// Activity State Change Listener
	//
	
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state)
	{
		// Logs the new state together with the action of the Intent that started the host
		// Activity.
		Logger.d( TAG, "onActivityStateChanged( %s ) %s", state.name(), getActivity().getIntent().getAction() );
		// A single try wraps the whole loop. An exception in any listener stops delivery to all
		// later listeners for this state, and the exception is swallowed. The controller step
		// below still runs because it sits outside the try.
		try
		{
			for (ActivityStateListener l : _stateListeners)
			{
				// Each wrapper state maps to the matching listener callback. Any state not listed
				// falls through to default and reaches no listener.
				switch (state)
				{
					case STARTED:   l.onStart();   break;
					case STOPPED:   l.onStop();    break;
					case PAUSED:    l.onPause();   break;
					case RESTARTED: l.onRestart(); break;
					case DESTROYED: l.onDestroy(); break;
					case RESUMED:   l.onResume();  break;
					default:
						break;
				}
			}
		}
		catch (Exception e)
		{
		}

		// This runs after the loop. On the first STARTED, _controller is still null while the loop
		// runs, so the controller is created only here. It therefore misses that onStart() and
		// first hears the following RESUMED.
		switch (state)
		{
			case STARTED:
			{
				// Make sure the controller exists once the activity has started
				controller();
				break;
			}
			default:
				break;
		}
	}
	
	
	/**
	 * When notified of a configuration change (ie: device rotated)
	 * let other listeners know
	 * 
	 * @param newConfig
	 */
	public void onConfigurationChanged (Configuration newConfig)
	{
		// Passes the new Configuration to each listener in order. With no try around the loop, an
		// exception in one listener stops the rest from being told and propagates to the caller.
		for (ActivityStateListener l : _stateListeners)
		{
			l.onConfigurationChanged( newConfig );
		}
	}
	
	
}
