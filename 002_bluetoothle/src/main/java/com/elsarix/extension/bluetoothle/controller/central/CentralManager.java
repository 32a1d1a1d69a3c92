/*
 * Runs BLE scanning for the central role and keeps every peripheral it has seen, each tagged with
 * a small positive int identifier that callers use for connect, disconnect and lookups. Scanning
 * uses the adapter's startLeScan with one shared callback. Each result is matched to a known
 * peripheral by device address or added as a new one, its rssi refreshed, and a discovery event
 * dispatched. dispose stops the scan and sets the list to null, so the manager must not be used
 * afterwards.
 */
package com.elsarix.extension.bluetoothle.controller.central;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.bluetoothle.controller.BluetoothLEController;
import com.elsarix.extension.bluetoothle.events.PeripheralEvent;
import com.elsarix.extension.bluetoothle.objects.Peripheral;
import com.elsarix.extension.bluetoothle.utils.Logger;

import java.util.ArrayList;
import java.util.UUID;

public class CentralManager
{
	public static final String TAG = CentralManager.class.getSimpleName();

	private IExtensionContext _extContext;
	
	
	
	/**
	 * Mirrors the last start or stop call made here; it is set from startLeScan's result and
	 * cleared by stopScan.
	 */
	private boolean _isScanning = false;
	
	
	
	/**
	 * Grows by one entry per new device address and is only emptied by dispose.
	 */
	private ArrayList<Peripheral> _peripherals;
	
	
	public CentralManager( IExtensionContext extensionContext )
	{
		_extContext		= extensionContext;
		
		_peripherals	= new ArrayList<Peripheral>();
	}
	
	
	public void dispose()
	{
		stopScan();
		_peripherals.clear();
		_peripherals	= null;
	}


	public void initialise()
	{
		Logger.d( TAG,"initialise()" );
	}



	public boolean isScanning()
	{
		Logger.d( TAG,"isScanning()" );

		return _isScanning;
	}
	
	
	//
	//	scanForPeripherals
	//
	public boolean scanForPeripherals( UUID[] serviceUUIDs )
	{
		Logger.d( TAG,"scanForPeripherals()" );
		
		BluetoothAdapter adapter	= BluetoothLEController.getAdapter( _extContext.getActivity() );
		if (adapter != null)
		{
			// A non-empty array limits results to devices advertising those services, an empty
			// array scans for all; the array itself must not be null.
			if (serviceUUIDs.length > 0)
				_isScanning = adapter.startLeScan( serviceUUIDs, _leScanCallback );
			else
				_isScanning = adapter.startLeScan( _leScanCallback );
			return _isScanning;
		}
		return false;
	}
	
	
	
	//
	//	stopScan
	//
	public boolean stopScan()
	{
		Logger.d( TAG,"stopScan()" );
		
		BluetoothAdapter adapter	= BluetoothLEController.getAdapter( _extContext.getActivity() );
		if (adapter != null)
		{
			_isScanning = false;
			adapter.stopLeScan( _leScanCallback );
			return true;
		}
		return false;
	}
	
	
	
	//
	//	connect
	//
	public boolean connect( int identifier )
	{
		Logger.d( TAG,"connect( %d )", identifier );
		
		// The identifier is the one carried in the discovery event; an unknown identifier gives
		// false without touching any device.
		Peripheral p	= this.peripheralByIdentifier( identifier );
		if (p != null)
		{
			return p.connect();
		}
		
		return false;
	}
	
	
	
	
	//
	//	disconnect
	//
	public boolean disconnect( int identifier )
	{
		Logger.d( TAG,"disconnect( %d )", identifier );
		
		Peripheral p	= this.peripheralByIdentifier( identifier );
		if (p != null)
		{
			return p.disconnect();
		}
		
		return false;
	}
	
	
	
	//
	//	peripheralByIdentifier
	//
	public Peripheral peripheralByIdentifier( int identifier )
	{
		Logger.d( TAG,"peripheralByIdentifier( %d )", identifier );
		
		// Linear search over every peripheral seen; returns null when none matches.
		for (Peripheral p : _peripherals)
		{
			if (p.identifier == identifier)
				return p;
		}
		
		return null;
	}
	
	

	////////////////////////////////////////////////////////////////////////
	// CALLBACKS
	//
	private final BluetoothAdapter.LeScanCallback _leScanCallback =
		new BluetoothAdapter.LeScanCallback()
		{
	        @Override
	        public void onLeScan( final BluetoothDevice device, int rssi, byte[] scanRecord )
	        {
	        	Logger.d( TAG,"onLeScan( [%s [%d] %s], %d, ... )", device.getName(), device.getType(), device.getAddress(), rssi );
	        	
	        	// Matching by address means repeated advertisements from one device reuse the same
	        	// Peripheral and keep its identifier.
	        	Peripheral p	= peripheralByBluetoothDevice( device );
	        	if (p == null)
	        	{
	        		p = new Peripheral( _extContext );
	        		p.identifier = uniquePeripheralIdentifier();
	        		p.device = device;
	        		p.rssi	= rssi;
	        		_peripherals.add( p );
	        	}
	        	// Refreshed on every callback, so each discovery event carries the latest signal
	        	// strength.
	        	p.rssi	= rssi;
	            
	            // Sent for every advertisement received, not only the first sighting of a device.
	            _extContext.dispatchEvent( "peripheral:discovered", PeripheralEvent.formatForEvent( p ) );  
	            
	            //	app can call connect directly to connect ... 
	        }
	    };
	
	
	
	private Peripheral peripheralByBluetoothDevice( BluetoothDevice d )
	{
		if (d != null)
		{
			for (Peripheral p : _peripherals)
			{
				if (p.device != null)
				{
					if (d.getAddress().equals(p.device.getAddress()))
					{
						return p;
					}
				}
			}
		}
		return null;
	}



	/**
	 * Finds the smallest positive identifier not in use, starting at 1: with identifiers {1, 2, 4}
	 * taken, 1 and 2 fail, 3 is returned.
	 */
	private int uniquePeripheralIdentifier()
	{
		int identifier	= 0;
		boolean unique;
		
		do
		{
			identifier++;
			unique	= true;
			
			for (Peripheral p : _peripherals)
			{
				if (p.identifier == identifier)
				{
					unique	= false;
				}
			}
		}
		while (!unique);
		
		return identifier;
	}

	
	
	
}
