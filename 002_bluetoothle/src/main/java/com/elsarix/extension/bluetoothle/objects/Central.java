package com.elsarix.extension.bluetoothle.objects;

import android.bluetooth.BluetoothDevice;

/**
 * A remote central using this device's services, known by its address.
 */
public class Central
{
	public BluetoothDevice		device;
	/**
	 * Holds the device's address; events report it as the central's uuid.
	 */
	public String				uuid;
	// The default ATT MTU of 23 less the 3 byte header.
	public int					maximumUpdateValueLength	= 20;


	public Central( BluetoothDevice device )
	{
		this.device	= device;
		this.uuid	= device.getAddress();
	}

}
