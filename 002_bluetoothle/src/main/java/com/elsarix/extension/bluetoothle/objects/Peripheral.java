/*
 * Wraps one remote peripheral found by a scan, with the GATT client connection to it. connect
 * opens the client lazily and reuses it until onConnectionStateChange closes it on a failed or
 * lost connection and resets gatt to null. Reads, writes and subscriptions look the characteristic
 * up among the services the client has discovered, so discoverServices must have finished first;
 * before that the lookup finds nothing and the calls answer false. Answers arrive in _gattCallback
 * and go out through the two dispatch helpers as peripheral or characteristic events.
 */
package com.elsarix.extension.bluetoothle.objects;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.bluetoothle.events.CharacteristicEvent;
import com.elsarix.extension.bluetoothle.events.PeripheralEvent;
import com.elsarix.extension.bluetoothle.utils.Logger;

import java.util.Arrays;
import java.util.UUID;

/**
 * A peripheral found by a scan, and the GATT client connected to it. The methods answer whether
 * the request was made; the peripheral's answers come back as peripheral and characteristic
 * events. A request Android refuses to make gets the error event its answer would have brought.
 */
public class Peripheral
{
	public static final String TAG = Peripheral.class.getSimpleName();

	public int					identifier;
	public BluetoothDevice		device;
	public int					rssi;
	/**
	 * Set to connecting by connect and to connected or disconnected only by the connection
	 * callback, which reads it to tell a lost connection from a failed one.
	 */
	public int					state	= BluetoothProfile.STATE_DISCONNECTED;
	/**
	 * Null until connect, and null again once a connection closes; every request method checks it,
	 * directly or through characteristic().
	 */
	public BluetoothGatt		gatt;

	private IExtensionContext	_extContext;


	public Peripheral( IExtensionContext extensionContext )
	{
		_extContext	= extensionContext;
	}


	/**
	 * Maps the BluetoothProfile state constants to the names the events use; any other value is
	 * "unknown".
	 */
	public static String stateToString( int state )
	{
		switch (state)
		{
			case BluetoothProfile.STATE_DISCONNECTED:
				return "disconnected";
			case BluetoothProfile.STATE_CONNECTING:
				return "connecting";
			case BluetoothProfile.STATE_CONNECTED:
				return "connected";
			case BluetoothProfile.STATE_DISCONNECTING:
				return "disconnecting";
		}
		return "unknown";
	}


	public boolean connect()
	{
		Logger.d( TAG, "connect() %s", device.getAddress() );
		// Marked connecting before the attempt, so a failure callback that follows sees a state
		// other than connected and reports CONNECT_FAIL.
		state	= BluetoothProfile.STATE_CONNECTING;
		if (gatt != null)
		{
			// An existing client is reconnected rather than a second one opened.
			return gatt.connect();
		}
		// autoConnect false asks for a direct connection attempt; a null client means Android
		// refused, and the method answers false.
		gatt	= device.connectGatt( _extContext.getActivity(), false, _gattCallback );
		return gatt != null;
	}


	public boolean disconnect()
	{
		Logger.d( TAG, "disconnect() %s", device.getAddress() );
		if (gatt == null)
		{
			return false;
		}
		// Only asks to disconnect; the close, the state change and the DISCONNECT event follow in
		// onConnectionStateChange.
		gatt.disconnect();
		return true;
	}


	/**
	 * Android always discovers all the services, with their characteristics, so the filter is not
	 * applied.
	 */
	public boolean discoverServices( UUID[] serviceUUIDs )
	{
		// The outcome arrives in onServicesDiscovered; false without a client or when Android
		// refuses.
		return gatt != null && gatt.discoverServices();
	}


	/**
	 * The characteristics were found with the services: the event follows at once.
	 */
	public boolean discoverCharacteristics( UUID serviceUUID, UUID[] characteristicUUIDs )
	{
		if (gatt == null || gatt.getService( serviceUUID ) == null)
		{
			return false;
		}
		// Dispatched synchronously, before this returns true.
		dispatch( PeripheralEvent.DISCOVER_CHARACTERISTICS );
		return true;
	}


	public boolean readValueForCharacteristic( UUID uuid )
	{
		BluetoothGattCharacteristic c = characteristic( uuid );
		// characteristic() returns null without a client, so gatt is set whenever
		// readCharacteristic runs; a refused read sends UPDATE_ERROR with GATT_FAILURE at once.
		return c != null && requested( gatt.readCharacteristic( c ), CharacteristicEvent.UPDATE_ERROR, c );
	}


	public boolean writeValueForCharacteristic( UUID uuid, byte[] value )
	{
		BluetoothGattCharacteristic c = characteristic( uuid );
		// setValue comes first so the write carries this value; if it fails nothing is requested
		// and no event is sent. Example: a characteristic without the write property is refused
		// and reported as WRITE_ERROR with code 257, GATT_FAILURE.
		return c != null && c.setValue( value ) && requested( gatt.writeCharacteristic( c ), CharacteristicEvent.WRITE_ERROR, c );
	}


	public boolean subscribeToCharacteristic( UUID uuid )
	{
		BluetoothGattCharacteristic c = characteristic( uuid );
		// A missing configuration descriptor and a refused descriptor write both send
		// SUBSCRIBE_ERROR; success arrives later through onDescriptorWrite.
		return c != null && requested( setNotification( c, true ), CharacteristicEvent.SUBSCRIBE_ERROR, c );
	}


	public boolean unsubscribeToCharacteristic( UUID uuid )
	{
		BluetoothGattCharacteristic c = characteristic( uuid );
		// Unlike subscribing, a refusal here sends no error event; the UNSUBSCRIBE event comes
		// from onDescriptorWrite.
		return c != null && setNotification( c, false );
	}


	////////////////////////////////////////////////////////////////////////
	// HELPERS
	//

	private BluetoothGattCharacteristic characteristic( UUID uuid )
	{
		// Searches every service the client has discovered; the first match wins.
		return gatt == null ? null : Service.findCharacteristic( gatt.getServices(), uuid );
	}


	/**
	 * Turns notifications on or off locally, then at the peripheral through the characteristic's
	 * configuration descriptor; the descriptor write's answer sends the event.
	 */
	private boolean setNotification( BluetoothGattCharacteristic c, boolean enable )
	{
		BluetoothGattDescriptor d = c.getDescriptor( Characteristic.CLIENT_CONFIGURATION );
		// setCharacteristicNotification only enables local delivery to onCharacteristicChanged;
		// the peripheral starts sending only after the descriptor write below.
		if (d == null || !gatt.setCharacteristicNotification( c, enable ))
		{
			return false;
		}
		// Disable when turning off; otherwise notifications when the notify property is present,
		// falling back to indications.
		if (!enable)
		{
			d.setValue( BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE );
		}
		else if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
		{
			d.setValue( BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE );
		}
		else
		{
			d.setValue( BluetoothGattDescriptor.ENABLE_INDICATION_VALUE );
		}
		// Returns whether Android accepted the descriptor write request.
		return gatt.writeDescriptor( d );
	}


	private boolean requested( boolean requested, String errorCode, BluetoothGattCharacteristic c )
	{
		// A refused request sends the same error event its answer would have, with GATT_FAILURE as
		// status, so the application hears of the failure either way.
		if (!requested)
		{
			dispatch( errorCode, c, BluetoothGatt.GATT_FAILURE );
		}
		return requested;
	}


	private void dispatch( String code )
	{
		_extContext.dispatchEvent( code, PeripheralEvent.formatForEvent( this ) );
	}


	private void dispatch( String code, BluetoothGattCharacteristic c, int status )
	{
		// The message is null on GATT_SUCCESS and "GATT status n" otherwise, e.g. "GATT status
		// 257" for GATT_FAILURE.
		_extContext.dispatchEvent( code, CharacteristicEvent.formatForEvent( this, Characteristic.fromGattCharacteristic( c ),
				status == BluetoothGatt.GATT_SUCCESS ? null : "GATT status " + status, status ) );
	}


	////////////////////////////////////////////////////////////////////////
	// CALLBACKS
	//
	private final BluetoothGattCallback _gattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange( BluetoothGatt g, int status, int newState )
		{
			Logger.d( TAG, "onConnectionStateChange( %d, %d )", status, newState );
			// Only a successful move to connected counts; any other status or state, an error
			// while connected included, takes the close path below.
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED)
			{
				state	= newState;
				dispatch( PeripheralEvent.CONNECT );
				return;
			}
			// A connection that was never made failed; one that was made is lost. Either way the
			// client is closed, and a later connect() starts a new one.
			String code	= state == BluetoothProfile.STATE_CONNECTED ? PeripheralEvent.DISCONNECT : PeripheralEvent.CONNECT_FAIL;
			state		= BluetoothProfile.STATE_DISCONNECTED;
			// Closing releases the client; clearing gatt makes the next connect() call connectGatt
			// again instead of reusing a closed client.
			g.close();
			gatt		= null;
			dispatch( code );
		}


		@Override
		public void onServicesDiscovered( BluetoothGatt g, int status )
		{
			// Sent whatever the status, so a failed discovery also arrives as DISCOVER_SERVICES.
			dispatch( PeripheralEvent.DISCOVER_SERVICES );
		}


		@Override
		public void onCharacteristicRead( BluetoothGatt g, BluetoothGattCharacteristic c, int status )
		{
			dispatch( status == BluetoothGatt.GATT_SUCCESS ? CharacteristicEvent.UPDATE : CharacteristicEvent.UPDATE_ERROR, c, status );
		}


		@Override
		public void onCharacteristicChanged( BluetoothGatt g, BluetoothGattCharacteristic c )
		{
			// A notification or indication pushed by the peripheral, always reported as a
			// successful UPDATE with the new value.
			dispatch( CharacteristicEvent.UPDATE, c, BluetoothGatt.GATT_SUCCESS );
		}


		@Override
		public void onCharacteristicWrite( BluetoothGatt g, BluetoothGattCharacteristic c, int status )
		{
			dispatch( status == BluetoothGatt.GATT_SUCCESS ? CharacteristicEvent.WRITE_SUCCESS : CharacteristicEvent.WRITE_ERROR, c, status );
		}


		@Override
		public void onDescriptorWrite( BluetoothGatt g, BluetoothGattDescriptor d, int status )
		{
			// Only configuration descriptor writes produce events. Example: a successful write of
			// the disable value gives UNSUBSCRIBE, of an enable value SUBSCRIBE, and any failure
			// SUBSCRIBE_ERROR, even when unsubscribing.
			if (Characteristic.CLIENT_CONFIGURATION.equals( d.getUuid() ))
			{
				String code = status != BluetoothGatt.GATT_SUCCESS ? CharacteristicEvent.SUBSCRIBE_ERROR
						: Arrays.equals( d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE ) ? CharacteristicEvent.UNSUBSCRIBE
						: CharacteristicEvent.SUBSCRIBE;
				dispatch( code, d.getCharacteristic(), status );
			}
		}
	};

}
