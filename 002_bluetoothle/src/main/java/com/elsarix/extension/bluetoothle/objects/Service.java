/*
 * Converts between the application's view of a GATT service and Android's BluetoothGattService in
 * both directions, and searches a service list for a characteristic. fromGattService reads a
 * registered or discovered service, and toGattService builds a new one with each characteristic
 * made by Characteristic.toGattCharacteristic.
 */
package com.elsarix.extension.bluetoothle.objects;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A service as the application sees it, with its characteristics.
 */
public class Service
{
	public UUID						uuid;
	public boolean					isPrimary;
	public List<Characteristic>		characteristics	= new ArrayList<Characteristic>();


	public static Service fromGattService( BluetoothGattService gattService )
	{
		Service s = new Service();
		s.uuid		= gattService.getUuid();
		// Any type other than primary reads as isPrimary false.
		s.isPrimary	= gattService.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY;
		for (BluetoothGattCharacteristic c : gattService.getCharacteristics())
		{
			s.characteristics.add( Characteristic.fromGattCharacteristic( c ) );
		}
		return s;
	}


	/**
	 * The characteristic with this UUID in any of the services, or null.
	 */
	public static BluetoothGattCharacteristic findCharacteristic( List<BluetoothGattService> services, UUID uuid )
	{
		for (BluetoothGattService s : services)
		{
			if (s.getCharacteristic( uuid ) != null)
			{
				// Returns the earliest service's match, so a UUID present in two services resolves
				// to the first.
				return s.getCharacteristic( uuid );
			}
		}
		return null;
	}


	public BluetoothGattService toGattService()
	{
		// A fresh object on each call; adding it to a server registers this instance, not the
		// Service.
		BluetoothGattService s = new BluetoothGattService( uuid,
				isPrimary ? BluetoothGattService.SERVICE_TYPE_PRIMARY : BluetoothGattService.SERVICE_TYPE_SECONDARY );
		for (Characteristic c : characteristics)
		{
			s.addCharacteristic( c.toGattCharacteristic() );
		}
		return s;
	}

}
