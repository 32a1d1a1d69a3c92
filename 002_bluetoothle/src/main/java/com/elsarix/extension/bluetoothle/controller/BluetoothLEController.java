/*
 * Wraps the platform Bluetooth adapter for the extension. It checks BLE support and permission
 * status, reports the adapter state, turns the radio on or off, and creates at most one central
 * manager and one peripheral manager on demand. The constructor picks the permission list for the
 * OS level and registers a receiver for adapter state changes. Each state change is sent as three
 * events through the extension context. dispose releases both managers and unregisters that
 * receiver from the same activity, so it belongs once at the end of the controller's life.
 */
package com.elsarix.extension.bluetoothle.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.bluetoothle.BLEFREUtils;
import com.elsarix.extension.bluetoothle.controller.central.CentralManager;
import com.elsarix.extension.bluetoothle.controller.peripheral.PeripheralManager;
import com.elsarix.extension.bluetoothle.events.BluetoothLEEvent;
import com.elsarix.extension.bluetoothle.events.CentralManagerEvent;
import com.elsarix.extension.bluetoothle.events.PeripheralManagerEvent;
import com.elsarix.extension.bluetoothle.permissions.Authorisation;
import com.elsarix.extension.bluetoothle.utils.Logger;

import java.util.Arrays;

public class BluetoothLEController
{
	public static final String TAG = BluetoothLEController.class.getSimpleName();

	private IExtensionContext _extContext;
	
	
	/**
	 *  Authorisation request
	 */
	private Authorisation	_auth;
	/**
	 * Chosen once in the constructor and shared by authorisationStatus, hasAuthorisation and
	 * requestAuthorisation, so all three judge the same set.
	 */
	private String[] 		_permissions;
	
	
	
	
	////////////////////////////////////////////////////////////////////////
	// Managers
	//
	
	private CentralManager		_centralManager		= null;
	/**
	 * Both managers stay null until first requested and are reset to null by dispose, so a later
	 * request builds a fresh one.
	 */
	private PeripheralManager	_peripheralManager	= null;
	
	
	
	public BluetoothLEController( IExtensionContext extensionContext )
	{
		_extContext		= extensionContext;

		_auth			= new Authorisation( _extContext );
		// Above Android P (API 28) the second list also carries fine and background location; in
		// both branches the first list holds only BLUETOOTH.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			_permissions = Authorisation.filterOptionalPermissionsFromManifest(
					extensionContext.getActivity(),
					Arrays.asList( Manifest.permission.BLUETOOTH ),
					Arrays.asList( Manifest.permission.BLUETOOTH_ADMIN,
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_BACKGROUND_LOCATION
					) );
		} else {
			_permissions = Authorisation.filterOptionalPermissionsFromManifest(
					extensionContext.getActivity(),
					Arrays.asList( Manifest.permission.BLUETOOTH ),
					Arrays.asList( Manifest.permission.BLUETOOTH_ADMIN,
							Manifest.permission.ACCESS_COARSE_LOCATION ) );
		}

		
		
		// Registered on the activity here and unregistered from the same activity in dispose;
		// unregistering a receiver that is not registered throws, so dispose must not run twice.
		IntentFilter filter = new IntentFilter( BluetoothAdapter.ACTION_STATE_CHANGED );
		_extContext.getActivity().registerReceiver( _stateReceiver, filter );
	}
	
	
	public void dispose()
	{
		if (_centralManager != null)
		{
			_centralManager.dispose();
			_centralManager = null;
		}
		
		if (_peripheralManager != null)
		{
			_peripheralManager.dispose();
			_peripheralManager = null;
		}
		
		// The managers are disposed before the receiver goes, so no state event reaches them while
		// they are being torn down.
		_extContext.getActivity().unregisterReceiver( _stateReceiver );
	}
	

	////////////////////////////////////////////////////////////////////////
	// API
	//
	
	//
	//	Determine the status of the BLE authorisation
	public String authorisationStatus()
	{
		Logger.d( TAG, "authorisationStatus()" );
		// Granted is checked before the explain case, so a fully granted set always reports
		// authorised; only when neither holds is not_determined returned.
		if (_auth.hasPermissions( _permissions ))
		{
			return "authorised";
		}
		else if (_auth.shouldExplainPermissions( _permissions ))
		{
			return "should_explain";
		}
		return "not_determined";
	}
	
	
	//
	//	hasAuthorisation
	//		Return true if we have required authorisation
	public boolean hasAuthorisation()
	{
		Logger.d( TAG, "hasAuthorisation()" );
		return _auth.hasPermissions( _permissions );
	}

	
	public boolean requestAuthorisation()
	{
		Logger.d( TAG, "requestAuthorisation()" );
		return _auth.requestPermissions( _permissions );
	}
	
	
	
	//
	//	isSupported
	//		Query whether bluetooth LE is supported on the platform
	public boolean isSupported()
	{
		Logger.d( TAG, "isSupported()" );
		if (_extContext.getActivity().getPackageManager().hasSystemFeature( PackageManager.FEATURE_BLUETOOTH_LE ))
		{
			return true;
		}		
		return false;
	}
	
	
	
	
	//
	//	State
	//		Get the bluetooth adapters state
	public String getState()
	{
		Logger.d( TAG, "getState()" );
		// The checks run in priority order: a device without the BLE feature reports unsupported
		// even when permissions are missing, and missing permissions hide the adapter state.
		if (!isSupported())
		{
			return "unsupported";
		}
		if (!hasAuthorisation())
		{
			return "unauthorized";
		}
		if (getAdapter( _extContext.getActivity() ) != null)
		{
			// Uses the same stateToString conversion as the state-change events, so polled and
			// pushed states use one vocabulary.
			return BLEFREUtils.stateToString( getAdapter( _extContext.getActivity() ).getState() );
		}
		return "unknown";
	}
	
	
	
	//
	//	isEnabled
	//		Query whether bluetooth LE is enabled on the platform
	public boolean isEnabled()
	{
		Logger.d( TAG, "isEnabled()" );
		// Unlike getState, no support or permission check is made here; a missing adapter simply
		// reads as disabled.
		if (getAdapter( _extContext.getActivity() ) != null)
		{
			return getAdapter( _extContext.getActivity() ).isEnabled();
		}
		return false;
	}
	
	
	//
	//	enable
	//		Enable bluetooth without the OS prompt UI
	public boolean enable()
	{
		Logger.d( TAG, "enable()" );
		if (isSupported())
		{
			BluetoothAdapter adapter	= getAdapter( _extContext.getActivity() );
			if (adapter != null)
			{
				// Passes back the adapter's own result; false also covers no BLE feature and no
				// adapter.
				return adapter.enable();
			}
		}
		return false;
	}
	
	
	//
	//	enableWithUI
	//		Enable bluetooth LE forcing the OS prompt UI
	public boolean enableWithUI()
	{
		Logger.d( TAG, "enableWithUI()" );
		if (isSupported())
		{
			Intent enableBtIntent	= new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );			
			// True means only that the prompt was launched, not that the user accepted; the
			// outcome comes back as an activity result tagged with REQUEST_ENABLE_BT.
			_extContext.getActivity().startActivityForResult( enableBtIntent, REQUEST_ENABLE_BT );
			return true;
		}
		return false;
	}
	
	
	//
	//	disable
	//		Disable bluetooth LE
	//		Note : silently fails unless the application has been granted BLUETOOTH_ADMIN permission
	public boolean disable()
	{
		Logger.d( TAG, "disable()" );
		if (isSupported())
		{
			BluetoothAdapter adapter	= getAdapter( _extContext.getActivity() );
			if (adapter != null)
			{
				return adapter.disable();
			}
		}		
		return false;
	}
	
	
	////////////////////////////////////////////////////////////////////////
	// Central Manager
	//
	public CentralManager centralManager()
	{
		if (_centralManager == null)
		{
			// Created lazily so the central role costs nothing until used; every later call
			// returns this same instance until dispose.
			_centralManager	= new CentralManager( _extContext );
		}
		return _centralManager;
	}
	
	
	////////////////////////////////////////////////////////////////////////
	// Peripheral Manager
	//
	public PeripheralManager peripheralManager()
	{
		if (_peripheralManager == null)
		{
			_peripheralManager	= new PeripheralManager( _extContext );
		}
		return _peripheralManager;
	}
	
	
	
	////////////////////////////////////////////////////////////////////////
	// HELPERS
	//
	@SuppressLint({ "InlinedApi", "NewApi" })
	public static BluetoothAdapter getAdapter( Activity activity )
	{
		Logger.d( TAG, "getAdapter()" );
		
		BluetoothAdapter adapter	= null;
		// From API 18 the adapter comes from the BluetoothManager system service, earlier from the
		// default adapter; static so CentralManager can fetch it without a controller.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			BluetoothManager bluetoothManager	= (BluetoothManager) activity.getSystemService( android.content.Context.BLUETOOTH_SERVICE );
			adapter								= bluetoothManager.getAdapter();
		}
		else
		{
			//	Retrieve the BluetoothAdapter of the current device
			adapter	= BluetoothAdapter.getDefaultAdapter();
		}
		
		Logger.d( TAG, "adapter valid = %b", (adapter != null) );
		return adapter;
	}
	
	
	
	
	////////////////////////////////////////////////////////////////////////
	// Statics
	// 
	private static final int REQUEST_ENABLE_BT = 55033;
	
	
	
	////////////////////////////////////////////////////////////////////////
	// DISPATCH MESSAGES
	//
	
	
	/**
	 *	Receiver for monitoring BLE adapter state changes
	 */
	private final BroadcastReceiver _stateReceiver = new BroadcastReceiver() 
	{
	   public void onReceive( Context context, Intent intent ) 
	   {
	      final String action = intent.getAction();

	       if (action.equals( BluetoothAdapter.ACTION_STATE_CHANGED ))
	       {
	           // If the extra is missing, BluetoothAdapter.ERROR is used and still converted and
	           // dispatched.
	           final int state = intent.getIntExtra( BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
	               
	           // One state string goes out under three event codes, each formatted by its own
	           // event class, so listeners for the adapter, the central role or the peripheral
	           // role all hear the change.
	           _extContext.dispatchEvent( "bluetooth:state:changed", BluetoothLEEvent.formatStateForEvent( BLEFREUtils.stateToString( state ) ) );
	           _extContext.dispatchEvent( "centralManager:state:changed", CentralManagerEvent.formatStateForEvent( BLEFREUtils.stateToString( state ) ) );
	           _extContext.dispatchEvent( "peripheralManager:state:changed", PeripheralManagerEvent.formatStateForEvent( BLEFREUtils.stateToString( state ) ) );
	       }
	   }
	};
	
	
	
}
