/*
 * Serves as the AIR native-extension context for Bluetooth LE on Android. It publishes the table
 * of named functions the ActionScript side can call, owns a lazily created BluetoothLEController,
 * and forwards events to ActionScript as asynchronous status events. On construction it registers
 * itself with the AIR activity wrapper for activity results and state changes. dispose removes
 * that registration and disposes the controller, so it must run once the context is no longer
 * used. The activity callbacks themselves do nothing.
 */
package com.elsarix.extension.bluetoothle;

import android.content.Intent;
import android.content.res.Configuration;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.bluetoothle.controller.BluetoothLEController;
import com.elsarix.extension.bluetoothle.functions.DisableFunction;
import com.elsarix.extension.bluetoothle.functions.EnableFunction;
import com.elsarix.extension.bluetoothle.functions.EnableWithUIFunction;
import com.elsarix.extension.bluetoothle.functions.ImplementationFunction;
import com.elsarix.extension.bluetoothle.functions.IsEnabledFunction;
import com.elsarix.extension.bluetoothle.functions.IsSupportedFunction;
import com.elsarix.extension.bluetoothle.functions.StateFunction;
import com.elsarix.extension.bluetoothle.functions.VDKFunction;
import com.elsarix.extension.bluetoothle.functions.VersionFunction;
import com.elsarix.extension.bluetoothle.functions.centralmanager.ConnectFunction;
import com.elsarix.extension.bluetoothle.functions.centralmanager.DisconnectFunction;
import com.elsarix.extension.bluetoothle.functions.centralmanager.InitialiseFunction;
import com.elsarix.extension.bluetoothle.functions.centralmanager.IsScanningFunction;
import com.elsarix.extension.bluetoothle.functions.centralmanager.ScanForPeripheralsFunction;
import com.elsarix.extension.bluetoothle.functions.centralmanager.StopScanFunction;
import com.elsarix.extension.bluetoothle.functions.peripheral.DiscoverCharacteristicsFunction;
import com.elsarix.extension.bluetoothle.functions.peripheral.DiscoverServicesFunction;
import com.elsarix.extension.bluetoothle.functions.peripheral.ReadValueForCharacteristicFunction;
import com.elsarix.extension.bluetoothle.functions.peripheral.SubscribeToCharacteristicFunction;
import com.elsarix.extension.bluetoothle.functions.peripheral.UnsubscribeToCharacteristicFunction;
import com.elsarix.extension.bluetoothle.functions.peripheral.WriteValueForCharacteristicFunction;
import com.elsarix.extension.bluetoothle.functions.peripheralmanager.AddServiceFunction;
import com.elsarix.extension.bluetoothle.functions.peripheralmanager.IsAdvertisingFunction;
import com.elsarix.extension.bluetoothle.functions.peripheralmanager.RemoveAllServicesFunction;
import com.elsarix.extension.bluetoothle.functions.peripheralmanager.RemoveServiceFunction;
import com.elsarix.extension.bluetoothle.functions.peripheralmanager.RespondToRequestFunction;
import com.elsarix.extension.bluetoothle.functions.peripheralmanager.StartAdvertisingFunction;
import com.elsarix.extension.bluetoothle.functions.peripheralmanager.StopAdvertisingFunction;
import com.elsarix.extension.bluetoothle.functions.peripheralmanager.UpdateValueFunction;
import com.elsarix.extension.bluetoothle.functions.permissions.AuthorisationStatusFunction;
import com.elsarix.extension.bluetoothle.functions.permissions.HasAuthorisationFunction;
import com.elsarix.extension.bluetoothle.functions.permissions.RequestAuthorisationFunction;
import com.elsarix.extension.bluetoothle.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 *	Android implementation of the context 
 *	
 */
public class BluetoothLEContext extends FREContext implements IExtensionContext, ActivityResultCallback, StateChangeCallback
{
	/**
	 * Log tag used by dispatchEvent.
	 */
	public static final String	    TAG			        = BluetoothLEContext.class.getSimpleName();
	public static final String 	    VERSION		        = "1.0";
	public static final String 	    IMPLEMENTATION		= "Android";
	
	public boolean v			= true;							// common value for the whole extension
	
	
	/**
	 * Held so that dispose can unregister from the same wrapper the constructor registered with;
	 * null after dispose.
	 */
	private AndroidActivityWrapper	_aaw;
		
	
	/** 
	 * 	Constructor
	 */
	public BluetoothLEContext()
	{				
		// Registration happens at construction, so each context instance receives activity results
		// and state changes until dispose removes it. A context that is never disposed stays
		// registered with the wrapper.
		_aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();		
		_aaw.addActivityResultListener( this );
		_aaw.addActivityStateChangeListner( this );		
	}
	
	

	@Override
	public void dispose()
	{
		// The null check turns a second dispose call into a no-op for listener removal.
		if (_aaw != null)
		{
			_aaw.removeActivityResultListener( this );
			_aaw.removeActivityStateChangeListner( this );			
			_aaw = null;
		}
		
		// Clearing the field after disposing means a later call to controller() builds a fresh
		// controller instead of returning the disposed one.
		if (_controller != null)
		{
			_controller.dispose();
			_controller = null;
		}
		
	}
	

	
	// #########################################################################
	// # Functions
	// #########################################################################
	
	/**
	 *	Return a map of all the functions available to this context	
	 */
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A new map and new function instances are built on each call. The keys are the names
		// ActionScript uses to call into the extension, so renaming a key breaks those calls.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();		
		
		functionMap.put( "isSupported", 	new IsSupportedFunction() );
		functionMap.put( "version", 		new VersionFunction() );
		functionMap.put( "implementation", 	new ImplementationFunction() );
		functionMap.put( "vV2",				new VDKFunction() );
		
		
		// Permissions
		functionMap.put( "hasAuthorisation", 				new HasAuthorisationFunction() );
		functionMap.put( "authorisationStatus", 			new AuthorisationStatusFunction() );
		functionMap.put( "requestAuthorisation", 			new RequestAuthorisationFunction() );
				
		
		// Bluetooth API
		functionMap.put( "state",							new StateFunction() );
		functionMap.put( "isEnabled",						new IsEnabledFunction() );
		functionMap.put( "enable",							new EnableFunction() );
		functionMap.put( "enableWithUI",					new EnableWithUIFunction() );
		functionMap.put( "disable",							new DisableFunction() );
		
		
		// Central
		functionMap.put( "centralManager_initialise",		new InitialiseFunction() );
		// StateFunction, InitialiseFunction and IsSupportedFunction exist in more than one
		// package. The unqualified names resolve to the imports at the top, so the central-manager
		// and peripheral-manager variants with the same simple name are written fully qualified.
		functionMap.put( "centralManager_state",			new com.elsarix.extension.bluetoothle.functions.centralmanager.StateFunction() );
		functionMap.put( "centralManager_isScanning",		new IsScanningFunction() );
		functionMap.put( "centralManager_scanForPeripherals",	new ScanForPeripheralsFunction() );
		functionMap.put( "centralManager_stopScan",			new StopScanFunction() );
		functionMap.put( "centralManager_connect",			new ConnectFunction() );
		functionMap.put( "centralManager_disconnect",		new DisconnectFunction() );
				
		
		// Peripheral
		functionMap.put( "peripheral_discoverServices",					new DiscoverServicesFunction() );
		functionMap.put( "peripheral_discoverCharacteristics",			new DiscoverCharacteristicsFunction() );
		functionMap.put( "peripheral_readValueForCharacteristic",		new ReadValueForCharacteristicFunction() );
		functionMap.put( "peripheral_writeValueForCharacteristic",		new WriteValueForCharacteristicFunction() );
		functionMap.put( "peripheral_subscribeToCharacteristic",		new SubscribeToCharacteristicFunction() );
		functionMap.put( "peripheral_unsubscribeToCharacteristic",		new UnsubscribeToCharacteristicFunction() );
		
		
		// Peripheral manager
		functionMap.put( "peripheralManager_isSupported",				new com.elsarix.extension.bluetoothle.functions.peripheralmanager.IsSupportedFunction() );
		functionMap.put( "peripheralManager_initialise",				new com.elsarix.extension.bluetoothle.functions.peripheralmanager.InitialiseFunction() );
		functionMap.put( "peripheralManager_state",						new com.elsarix.extension.bluetoothle.functions.peripheralmanager.StateFunction() );
		functionMap.put( "peripheralManager_addService",				new AddServiceFunction() );
		functionMap.put( "peripheralManager_removeService",				new RemoveServiceFunction() );
		functionMap.put( "peripheralManager_removeAllServices",			new RemoveAllServicesFunction() );
		functionMap.put( "peripheralManager_isAdvertising",				new IsAdvertisingFunction() );
		functionMap.put( "peripheralManager_startAdvertising",			new StartAdvertisingFunction() );
		functionMap.put( "peripheralManager_stopAdvertising",			new StopAdvertisingFunction() );
		functionMap.put( "peripheralManager_respondToRequest",			new RespondToRequestFunction() );
		functionMap.put( "peripheralManager_updateValue",				new UpdateValueFunction() );
		
		
		return functionMap;
	}
	
	
	/**
	 * Created on demand by controller() and released in dispose.
	 */
	private BluetoothLEController _controller		= null;
	
	
	/**
	 * Builds the controller, passing this context, on the first call and returns that same
	 * instance on later calls until dispose clears it.
	 */
	public BluetoothLEController controller()
	{
		if (_controller == null)
		{
			_controller = new BluetoothLEController( this );
		}
		return _controller;
	}
	

	// #########################################################################
	// # Events
	// #########################################################################

	@Override
	public void dispatchEvent( String code, String data )
	{
		// dispatchStatusEventAsync queues the event for the AIR runtime, so the ActionScript
		// listener runs later rather than inside this call. code is the event type and data is its
		// payload string.
		Logger.d( TAG, "dispatchEvent( %s, %s )", code, data );
		dispatchStatusEventAsync( code, data );
	}

	

	// #########################################################################
	// # Activity Callbacks
	// #########################################################################

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent intent )
	{
		
	}


	/**
	 * This callback, onActivityResult and onActivityStateChanged exist only to satisfy the
	 * listener interfaces the constructor registers for. Their bodies are empty, so activity
	 * results, configuration changes and state changes have no effect here.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
	}

	
	@Override
	public void onActivityStateChanged( AndroidActivityWrapper.ActivityState state )
	{
		
	}
	
}
