/*
 * Runs this device as a BLE peripheral: a GATT server, opened on first need, holds the services
 * the application adds, and an advertiser announces their UUIDs. The server callback turns each
 * central's read or write into a Request stored under Android's request id and sends an event;
 * respondToRequest later removes that entry and answers through the server with the stored device
 * and offset. Writes to a characteristic's configuration descriptor add or drop a Central in that
 * characteristic's subscriber set, and updateValue walks that set to notify or indicate. Centrals
 * are cached by address, so one device maps to one object everywhere.
 */
package com.elsarix.extension.bluetoothle.controller.peripheral;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.bluetoothle.controller.BluetoothLEController;
import com.elsarix.extension.bluetoothle.events.CentralEvent;
import com.elsarix.extension.bluetoothle.events.PeripheralManagerEvent;
import com.elsarix.extension.bluetoothle.events.RequestEvent;
import com.elsarix.extension.bluetoothle.objects.Central;
import com.elsarix.extension.bluetoothle.objects.Characteristic;
import com.elsarix.extension.bluetoothle.objects.Request;
import com.elsarix.extension.bluetoothle.objects.Service;
import com.elsarix.extension.bluetoothle.utils.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This device as a peripheral: the GATT server holding the services added here, and the
 * advertiser. Remote centrals' read and write requests are kept under their id until the
 * application responds; their subscriptions receive the values passed to updateValue.
 */
public class PeripheralManager
{
	public static final String TAG = PeripheralManager.class.getSimpleName();

	/**
	 * Supplies the activity for adapter and system service lookups, and carries the callbacks'
	 * events out to the application.
	 */
	private IExtensionContext _extContext;

	/**
	 * Null until server() opens it through initialise or addService, and null again after dispose;
	 * the other methods answer false on null rather than opening it.
	 */
	private BluetoothGattServer		_server			= null;
	/**
	 * Set true only by onStartSuccess, so it stays false between a startAdvertising call and
	 * Android's answer, and after a failed start.
	 */
	private boolean					_isAdvertising	= false;

	// Filled from Android's binder threads, read from the application's.
	private final Map<Integer, Request>		_requests		= new ConcurrentHashMap<Integer, Request>();
	/**
	 * Keyed by device address and filled through central(), so repeat contact from one device
	 * yields the same Central; the subscriber sets rely on that, since the Central shown defines
	 * no equals of its own.
	 */
	private final Map<String, Central>		_centrals		= new ConcurrentHashMap<String, Central>();
	/**
	 * Characteristic UUID to the centrals subscribed to it; the sets are concurrent so a subscribe
	 * arriving on a binder thread can run while updateValue iterates.
	 */
	private final Map<UUID, Set<Central>>	_subscribers	= new ConcurrentHashMap<UUID, Set<Central>>();


	/**
	 * Opens nothing yet; the server is opened later by initialise or the first addService.
	 */
	public PeripheralManager( IExtensionContext extensionContext )
	{
		_extContext		= extensionContext;
	}


	/**
	 * Stops advertising only if the start callback had succeeded, then closes the server; with
	 * _server null again, a later initialise or addService opens a fresh one.
	 */
	public void dispose()
	{
		if (_isAdvertising)
		{
			stopAdvertising();
		}
		if (_server != null)
		{
			_server.close();
			_server = null;
		}
	}


	public void initialise()
	{
		Logger.d( TAG, "initialise()" );
		// Opens the GATT server now rather than waiting for the first addService.
		server();
	}


	public boolean isSupported()
	{
		BluetoothAdapter adapter = BluetoothLEController.getAdapter( _extContext.getActivity() );
		// Needs both an adapter and multiple-advertisement support; LE hardware without the latter
		// still answers false.
		return adapter != null && adapter.isMultipleAdvertisementSupported();
	}


	/**
	 * Android answers in onServiceAdded, which sends the event.
	 */
	public boolean addService( Service service )
	{
		Logger.d( TAG, "addService( %s )", service.uuid );
		// server() opens the server if needed; true means only that Android accepted the request,
		// not that the service was added.
		return server() != null && _server.addService( service.toGattService() );
	}


	public boolean removeService( Service service )
	{
		// Looks the service up by UUID in the server, because toGattService builds a new object
		// each time and only the server's own instance can be removed; no server or an unknown
		// UUID gives false.
		BluetoothGattService s = _server == null ? null : _server.getService( service.uuid );
		return s != null && _server.removeService( s );
	}


	public boolean removeAllServices()
	{
		if (_server == null)
		{
			return false;
		}
		// True only means a server existed to clear.
		_server.clearServices();
		return true;
	}


	public boolean isAdvertising()
	{
		return _isAdvertising;
	}


	/**
	 * Advertises the services' UUIDs, and the local name in the scan response. Android advertises
	 * the adapter's name, so the local name becomes the adapter's name.
	 */
	public boolean startAdvertising( String localName, List<Service> services )
	{
		Logger.d( TAG, "startAdvertising( %s )", localName );
		BluetoothAdapter adapter = BluetoothLEController.getAdapter( _extContext.getActivity() );
		BluetoothLeAdvertiser advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
		// With no adapter or no advertiser, this fails before the adapter is renamed.
		if (advertiser == null)
		{
			return false;
		}
		// A null or empty name keeps the adapter's current name and leaves the device name out of
		// the scan response.
		boolean named = localName != null && localName.length() > 0;
		if (named)
		{
			// Renames the adapter itself, and nothing here renames it back when advertising stops.
			adapter.setName( localName );
		}
		AdvertiseData.Builder data = new AdvertiseData.Builder();
		// Each service contributes only its UUID to the advertisement; its characteristics are not
		// advertised.
		for (Service s : services)
		{
			data.addServiceUuid( new ParcelUuid( s.uuid ) );
		}
		// Connectable so centrals can reach the GATT server; the name rides in the scan response,
		// leaving the main packet for the UUIDs. True means the request was made; the outcome
		// arrives in _advertiseCallback.
		advertiser.startAdvertising(
				new AdvertiseSettings.Builder().setConnectable( true ).build(),
				data.build(),
				new AdvertiseData.Builder().setIncludeDeviceName( named ).build(),
				_advertiseCallback );
		return true;
	}


	public boolean stopAdvertising()
	{
		BluetoothAdapter adapter = BluetoothLEController.getAdapter( _extContext.getActivity() );
		BluetoothLeAdvertiser advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
		if (advertiser == null)
		{
			return false;
		}
		// Passes the same callback instance as the start, by which Android identifies the
		// advertisement; the flag drops at once since no stop callback follows.
		advertiser.stopAdvertising( _advertiseCallback );
		_isAdvertising = false;
		return true;
	}


	/**
	 * @param id		the request's id, as its event sent it
	 * @param response	"success" or the name of an ATT error
	 */
	public boolean respondToRequest( String id, String response, byte[] data )
	{
		Logger.d( TAG, "respondToRequest( %s, %s )", id, response );
		// Integer.valueOf throws NumberFormatException on a non-numeric id. Removing first makes
		// each request answerable once: a second response with the same id, or one for a write
		// that needed no response, finds nothing and answers false.
		Request r = _requests.remove( Integer.valueOf( id ) );
		if (r == null || _server == null)
		{
			return false;
		}
		// The id is parsed again for Android, which keys the response by the same integer; the
		// stored offset is echoed. Example: "writeNotPermitted" becomes status 3
		// (GATT_WRITE_NOT_PERMITTED).
		return _server.sendResponse( r.central.device, Integer.parseInt( id ), statusForResponse( response ), r.offset, data );
	}


	/**
	 * Sets the characteristic's value and notifies the centrals subscribed to it (indicates, when
	 * it can't notify); false when it isn't in the services or a central could not be told.
	 */
	public boolean updateValue( Characteristic characteristic, byte[] data )
	{
		// Searches the server's services for the characteristic by UUID; if two services share the
		// UUID the first match is updated.
		BluetoothGattCharacteristic c = _server == null ? null : Service.findCharacteristic( _server.getServices(), characteristic.uuid );
		if (c == null)
		{
			return false;
		}
		// The value is set on the server's own characteristic, which notifyCharacteristicChanged
		// then sends.
		c.setValue( data );
		// Confirmation means an indication, chosen only when the notify property is missing: a
		// read+notify characteristic notifies, an indicate-only one indicates.
		boolean confirm	= (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0;
		// Starts true, so a characteristic with no subscribers answers true; &= keeps the loop
		// going after a failure so every subscriber is still tried, and the result is then false.
		boolean sent	= true;
		for (Central central : subscribers( c.getUuid() ))
		{
			sent &= _server.notifyCharacteristicChanged( central.device, c, confirm );
		}
		return sent;
	}


	////////////////////////////////////////////////////////////////////////
	// HELPERS
	//

	private BluetoothGattServer server()
	{
		// Both the BluetoothManager lookup and openGattServer need the activity; addService checks
		// the result for null.
		if (_server == null)
		{
			BluetoothManager manager = (BluetoothManager) _extContext.getActivity().getSystemService( Context.BLUETOOTH_SERVICE );
			_server = manager.openGattServer( _extContext.getActivity(), _serverCallback );
		}
		return _server;
	}


	private Set<Central> subscribers( UUID characteristic )
	{
		// Creates and stores an empty concurrent set on first lookup, so callers add, remove and
		// iterate without a null check.
		Set<Central> subscribers = _subscribers.get( characteristic );
		if (subscribers == null)
		{
			subscribers = ConcurrentHashMap.newKeySet();
			_subscribers.put( characteristic, subscribers );
		}
		return subscribers;
	}


	private Central central( BluetoothDevice device )
	{
		// Returns the cached Central for this address, creating it on first contact, so requests
		// and subscriptions from one device share one object.
		Central central = _centrals.get( device.getAddress() );
		if (central == null)
		{
			central = new Central( device );
			_centrals.put( device.getAddress(), central );
		}
		return central;
	}


	private static int statusForResponse( String response )
	{
		// Maps the application's response names to ATT statuses; any other string, a misspelling
		// included, answers GATT_FAILURE, and a null response throws NullPointerException, as a
		// switch on a String does. Example: "invalidOffset" gives GATT_INVALID_OFFSET.
		switch (response)
		{
			case "success":						return BluetoothGatt.GATT_SUCCESS;
			case "readNotPermitted":			return BluetoothGatt.GATT_READ_NOT_PERMITTED;
			case "writeNotPermitted":			return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
			case "insufficientAuthentication":	return BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
			case "requestNotSupported":			return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
			case "invalidOffset":				return BluetoothGatt.GATT_INVALID_OFFSET;
			case "invalidAttributeValueLength":	return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
			case "insufficientEncryption":		return BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION;
		}
		return BluetoothGatt.GATT_FAILURE;
	}


	////////////////////////////////////////////////////////////////////////
	// CALLBACKS
	//
	private final AdvertiseCallback _advertiseCallback = new AdvertiseCallback()
	{
		// The only place the advertising flag becomes true; the event carries a null error message
		// and code 0.
		@Override
		public void onStartSuccess( AdvertiseSettings settingsInEffect )
		{
			_isAdvertising = true;
			_extContext.dispatchEvent( PeripheralManagerEvent.START_ADVERTISING, PeripheralManagerEvent.formatErrorForEvent( null, 0 ) );
		}


		// The flag is left as it was; Android's code, for example 1 when the data is too large,
		// becomes both the message suffix and the event's code.
		@Override
		public void onStartFailure( int errorCode )
		{
			_extContext.dispatchEvent( PeripheralManagerEvent.START_ADVERTISING_ERROR,
					PeripheralManagerEvent.formatErrorForEvent( "advertising error " + errorCode, errorCode ) );
		}
	};


	/**
	 * Runs on Android's binder threads; each handler converts the platform objects into the
	 * application's Service, Characteristic, Central and Request before dispatching.
	 */
	private final BluetoothGattServerCallback _serverCallback = new BluetoothGattServerCallback()
	{
		@Override
		public void onServiceAdded( int status, BluetoothGattService service )
		{
			boolean added = status == BluetoothGatt.GATT_SUCCESS;
			// One event per addService; the service is read back as Android registered it, with a
			// "GATT status n" message only on failure.
			_extContext.dispatchEvent( added ? PeripheralManagerEvent.SERVICE_ADD : PeripheralManagerEvent.SERVICE_ADD_ERROR,
					PeripheralManagerEvent.formatServiceForEvent( Service.fromGattService( service ), added ? null : "GATT status " + status, status ) );
		}


		@Override
		public void onCharacteristicReadRequest( BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic c )
		{
			// A read always needs an answer, so responseNeeded is true and the request waits for
			// respondToRequest; its value is null because the application supplies the data.
			Request r = new Request( central( device ), Characteristic.fromGattCharacteristic( c ), offset, true, false, null );
			_requests.put( requestId, r );
			_extContext.dispatchEvent( RequestEvent.READ, RequestEvent.formatRequestForEvent( requestId, r ) );
		}


		@Override
		public void onCharacteristicWriteRequest( BluetoothDevice device, int requestId, BluetoothGattCharacteristic c,
				boolean preparedWrite, boolean responseNeeded, int offset, byte[] value )
		{
			Request r = new Request( central( device ), Characteristic.fromGattCharacteristic( c ), offset, responseNeeded, preparedWrite, value );
			// Only writes expecting a response are stored; a write without response is still
			// reported, but respondToRequest finds no entry for its id and answers false.
			if (responseNeeded)
			{
				_requests.put( requestId, r );
			}
			// Each write event carries a one-element list.
			_extContext.dispatchEvent( RequestEvent.WRITE, RequestEvent.formatWriteRequestsForEvent( requestId, Collections.singletonList( r ) ) );
		}


		/**
		 * A central writing a characteristic's configuration descriptor subscribes to it, or
		 * unsubscribes with the disable value.
		 */
		@Override
		public void onDescriptorWriteRequest( BluetoothDevice device, int requestId, BluetoothGattDescriptor d,
				boolean preparedWrite, boolean responseNeeded, int offset, byte[] value )
		{
			// Any descriptor other than the configuration descriptor is answered
			// REQUEST_NOT_SUPPORTED and changes nothing.
			int status = BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
			if (Characteristic.CLIENT_CONFIGURATION.equals( d.getUuid() ))
			{
				status = BluetoothGatt.GATT_SUCCESS;
				Central central		= central( device );
				// Any value other than the disable value subscribes, whether it enables
				// notifications or indications.
				boolean subscribe	= !Arrays.equals( value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE );
				if (subscribe)
				{
					// Adding a central already in the set leaves it unchanged, yet the SUBSCRIBE
					// event is still sent.
					subscribers( d.getCharacteristic().getUuid() ).add( central );
				}
				else
				{
					subscribers( d.getCharacteristic().getUuid() ).remove( central );
				}
				_extContext.dispatchEvent( subscribe ? CentralEvent.SUBSCRIBE : CentralEvent.UNSUBSCRIBE,
						CentralEvent.formatForEvent( central, Characteristic.fromGattCharacteristic( d.getCharacteristic() ) ) );
			}
			if (responseNeeded)
			{
				// Answered here rather than through respondToRequest, echoing the written value;
				// e.g. a subscribe writing 0100 gets status 0 with 0100, and the application never
				// sees a request for it.
				_server.sendResponse( device, requestId, status, offset, value );
			}
		}
	};

}
