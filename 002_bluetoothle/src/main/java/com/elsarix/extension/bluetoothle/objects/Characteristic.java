package com.elsarix.extension.bluetoothle.objects;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.elsarix.extension.bluetoothle.BLEFREUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A characteristic as the application sees it: its properties and permissions by name, and its
 * value.
 */
public class Characteristic
{
	/**
	 * The client characteristic configuration descriptor, through which a central subscribes.
	 */
	public static final UUID		CLIENT_CONFIGURATION	= BLEFREUtils.uuidFromString( "2902" );

	/**
	 * Property names; the name at index i stands for the flag 1 << i
	 * (BluetoothGattCharacteristic.PROPERTY_BROADCAST .. PROPERTY_EXTENDED_PROPS).
	 */
	public static final String[]	PROPERTIES	= { "broadcast", "read", "writeWithoutResponse", "write",
			"notify", "indicate", "authenticatedSignedWrites", "extendedProperties" };

	/**
	 * Permission names; the name at index i stands for the flag 1 << i
	 * (PERMISSION_READ, PERMISSION_READ_ENCRYPTED, PERMISSION_WRITE, PERMISSION_WRITE_ENCRYPTED).
	 */
	public static final String[]	PERMISSIONS	= { "readable", "readEncryptionRequired", null, null,
			"writeable", "writeEncryptionRequired" };


	public UUID					uuid;
	/**
	 * Android's number that tells apart characteristics sharing a UUID.
	 */
	public int					instanceId;
	public ArrayList<String>	properties	= new ArrayList<String>();
	public ArrayList<String>	permissions	= new ArrayList<String>();
	public byte[]				value;


	public static Characteristic fromGattCharacteristic( BluetoothGattCharacteristic gattCharacteristic )
	{
		Characteristic c = new Characteristic();
		c.uuid			= gattCharacteristic.getUuid();
		c.instanceId	= gattCharacteristic.getInstanceId();
		// For example, properties 0x12 (read 0x02 | notify 0x10) give ["read", "notify"].
		c.properties	= names( gattCharacteristic.getProperties(), PROPERTIES );
		c.permissions	= names( gattCharacteristic.getPermissions(), PERMISSIONS );
		// Null when the characteristic holds no value.
		c.value			= gattCharacteristic.getValue();
		return c;
	}


	/**
	 * A characteristic that notifies or indicates gets the configuration descriptor centrals
	 * subscribe through.
	 */
	public BluetoothGattCharacteristic toGattCharacteristic()
	{
		// Names missing from the tables are dropped; the value is set only when there is one.
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic( uuid, flags( properties, PROPERTIES ), flags( permissions, PERMISSIONS ) );
		if (value != null)
		{
			c.setValue( value );
		}
		// Only notifying or indicating characteristics get it, and centrals must be able to read
		// and write it.
		if ((c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0)
		{
			c.addDescriptor( new BluetoothGattDescriptor( CLIENT_CONFIGURATION,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE ) );
		}
		return c;
	}


	private static ArrayList<String> names( int flags, String[] names )
	{
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < names.length; i++)
		{
			// Null entries leave bits 2 and 3 of the permissions unnamed. Bits past the end of the
			// table are never named.
			if (names[i] != null && (flags & (1 << i)) != 0)
			{
				list.add( names[i] );
			}
		}
		return list;
	}


	private static int flags( List<String> list, String[] names )
	{
		int flags = 0;
		for (int i = 0; i < names.length; i++)
		{
			// Null entries keep bits 2 and 3 unset whatever the list holds. A repeated name sets
			// its bit only once.
			if (names[i] != null && list.contains( names[i] ))
			{
				flags |= 1 << i;
			}
		}
		return flags;
	}

}
