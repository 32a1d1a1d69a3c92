/*
 * Acts as the AIR native-extension context for notifications: it hands the runtime a map of
 * ActionScript-callable function names and owns the notification and badge controllers. Both
 * controllers are created lazily on first request, and dispose releases them. The constructor
 * registers this object with the activity wrapper, so activity results and lifecycle changes
 * arrive here. Lifecycle changes reach the notification controller only once it exists. Events for
 * the ActionScript side go out through dispatchEvent.
 */
package com.elsarix.extension.notifications;

import android.content.Intent;
import android.content.res.Configuration;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.notifications.badge.BadgeController;
import com.elsarix.extension.notifications.functions.ApplicationActivateFunction;
import com.elsarix.extension.notifications.functions.CanOpenDeviceSettingsFunction;
import com.elsarix.extension.notifications.functions.CancelAllFunction;
import com.elsarix.extension.notifications.functions.CancelFunction;
import com.elsarix.extension.notifications.functions.CheckStartupDataFunction;
import com.elsarix.extension.notifications.functions.ImplementationFunction;
import com.elsarix.extension.notifications.functions.IsSupportedFunction;
import com.elsarix.extension.notifications.functions.NotifyFunction;
import com.elsarix.extension.notifications.functions.OpenDeviceSettingsFunction;
import com.elsarix.extension.notifications.functions.RegisterFunction;
import com.elsarix.extension.notifications.functions.SetBadgeNumberFunction;
import com.elsarix.extension.notifications.functions.SetupFunction;
import com.elsarix.extension.notifications.functions.UnregisterFunction;
import com.elsarix.extension.notifications.functions.VersionFunction;
import com.elsarix.extension.notifications.functions.authorisation.AuthorisationStatusFunction;
import com.elsarix.extension.notifications.functions.authorisation.HasAuthorisationFunction;
import com.elsarix.extension.notifications.functions.authorisation.RequestAuthorisationFunction;
import com.elsarix.extension.notifications.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class NotificationsContext extends FREContext
		implements IExtensionContext, ActivityResultCallback, StateChangeCallback
{
	
	/**
	 * Log tag passed to Logger in this class.
	 */
	public static String		TAG			= NotificationsContext.class.getSimpleName();
	/**
	 * Public, static and not final, so any code holding the class can reassign these values at
	 * runtime.
	 */
	public static String		VERSION		= "3.6"; 
	public static String		IMPLEMENTATION		= "Android";
	public boolean 				v		= true;
	
		
	
	/**
	 * Registration here must be matched by dispose; until then the wrapper keeps a reference to
	 * this context and keeps calling it.
	 */
	public NotificationsContext()
	{
		_aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
		_aaw.addActivityResultListener(this);
		_aaw.addActivityStateChangeListner(this);
	}

	/**
	 * Each block checks for null and clears its field, so a second dispose call does nothing.
	 * Listener removal comes first, so no lifecycle callback reaches a controller that is being
	 * disposed.
	 */
	@Override
	public void dispose() 
	{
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

		if (_badgeController != null)
		{
			_badgeController.dispose();
			_badgeController = null;
		}
	}

	/**
	 * A new map is built on every call. The keys are the names the ActionScript side calls, so
	 * renaming a key breaks that call. A repeated key would silently replace the earlier function.
	 */
	public Map<String, FREFunction> getFunctions() 
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		//	EXTENSION FUNCTIONS
		functionMap.put( "isSupported",					new IsSupportedFunction() );
		functionMap.put( "version",						new VersionFunction() );
		functionMap.put( "implementation",				new ImplementationFunction() );
		functionMap.put( "setup",						new SetupFunction() );
		
		//	AUTHORISATION FUNCTIONS
		functionMap.put( "authorisationStatus",			new AuthorisationStatusFunction() );
		functionMap.put( "hasAuthorisation",			new HasAuthorisationFunction() );
		functionMap.put( "requestAuthorisation",		new RequestAuthorisationFunction() );
		functionMap.put( "canOpenDeviceSettings",		new CanOpenDeviceSettingsFunction() );
		functionMap.put( "openDeviceSettings",			new OpenDeviceSettingsFunction() );

		functionMap.put( "register",					new RegisterFunction() );
		functionMap.put( "unregister",					new UnregisterFunction() );
		functionMap.put( "notify",						new NotifyFunction() );
		functionMap.put( "cancel",						new CancelFunction() );
		functionMap.put( "cancelAll",					new CancelAllFunction() );

		functionMap.put( "setBadgeNumber",				new SetBadgeNumberFunction() );

		functionMap.put( "applicationActivate",			new ApplicationActivateFunction() );
		functionMap.put( "checkStartupData",			new CheckStartupDataFunction() );
		
		return functionMap;
	}

	/**
	 * The first call has side effects, because the controller constructor writes the
	 * application-active flag to persistent state.
	 */
	public NotificationsController controller()
	{
		if (_controller == null)
		{
			_controller = new NotificationsController( this );
		}
		return _controller;
	}

	/**
	 * The async variant queues the event for the runtime, so a status event with this code and
	 * level can be sent from outside the runtime's call.
	 */
	@Override
	public void dispatchEvent(String code, String data)
	{
		dispatchStatusEventAsync(code, data);
	}
	
    /**
     * Activity results are only logged; nothing else reacts to them.
     */
    @Override
	public void onActivityResult( int requestCode, int resultCode, Intent intent )
	{
		Logger.d( TAG, "onActivityResult( %d, %d, ... )", requestCode, resultCode );
	}

	/**
	 * Events that arrive before controller() is first called are dropped and not replayed. For
	 * example, if the controller is created after RESUMED, its onResume runs only on the next
	 * resume. Both getIntent() and its action are read for logging on every call.
	 */
	@Override
	public void onActivityStateChanged( AndroidActivityWrapper.ActivityState state )
	{
		Logger.d( TAG, "onActivityStateChanged( %s ) %s", state.name(), getActivity().getIntent().getAction() );
		if (_controller != null)
		{
			switch (state)
			{
				case STARTED:		_controller.onStart();		break;
				case STOPPED:		_controller.onStop();		break;
				case PAUSED:		_controller.onPause();		break;
				case RESTARTED:		_controller.onRestart();	break;
				case DESTROYED:		_controller.onDestroy();	break;
				case RESUMED:		_controller.onResume();		break;
			}
		}
	}

	/**
	 * Configuration changes are only logged.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		Logger.d( TAG, "onConfigurationChanged()" );
	}


	/**
	 * Null until controller() is first called, and null again after dispose.
	 */
	private NotificationsController				_controller;
	private AndroidActivityWrapper				_aaw;

	
	/**
	 * Created on demand by badgeController() and released by dispose.
	 */
	private BadgeController 				_badgeController = null;
	
	/**
	 * Lazily creates the badge controller. After dispose, a call creates a fresh one.
	 */
	public BadgeController badgeController() 
	{
		if (_badgeController == null) 
		{
			_badgeController = new BadgeController( this );
		}
		return _badgeController;
	}

}
