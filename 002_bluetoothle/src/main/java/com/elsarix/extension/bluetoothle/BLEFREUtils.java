/*
 * Converts between the AIR runtime's FREObject values and the extension's Bluetooth model objects,
 * and maps Android adapter and bond state codes to the strings passed back to ActionScript.
 * serviceFromFREObject builds a Service and fills its characteristics through
 * characteristicFromFREObject, which reads the value bytes with byteArrayToBytes. Every UUID
 * string passes through uuidFromString, so short 16-bit forms are expanded to full UUIDs.
 */
package com.elsarix.extension.bluetoothle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.bluetoothle.objects.Characteristic;
import com.elsarix.extension.bluetoothle.objects.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class BLEFREUtils
{
	
	/**
	 * Recovers the 16-bit short number by masking bits 32 to 47 of the high half: for
	 * 0000180d-0000-1000-8000-00805f9b34fb the high half is 0x0000180d00001000, the mask leaves
	 * 0x0000180d00000000 and the shift gives 0x180d.
	 */
	public static int getAssignedNumber(UUID uuid)
	{
		return (int) ((uuid.getMostSignificantBits() & 0x0000FFFF00000000L) >> 32);
	}
	
	
	/**
	 *	Create a UUID from a string. If the string is a 4 digit 16bit hex value,
	 *	the 128bit Bluetooth base is used
	 */
	public static UUID uuidFromString(String uuidString)
	{
		// Only the length is checked, so any 4-character string is spliced into the base form; a
		// non-hex or otherwise malformed string makes UUID.fromString throw
		// IllegalArgumentException.
		if (uuidString.length()==4)
		{
			return UUID.fromString( "0000"+uuidString+"-0000-1000-8000-00805f9b34fb" );
		}
		return UUID.fromString(uuidString);
	}

	
	/**
	 *	Service 
	 */
	public static Service serviceFromFREObject( FREObject obj )
	{
		Service		s = new Service();
		// Any failure, such as a missing property or a wrong type, is swallowed, so the caller
		// gets a Service holding whatever was set before the failure and sees no error.
		try
		{
			s.uuid			    = uuidFromString( obj.getProperty("uuid").getAsString() );
			s.isPrimary			= obj.getProperty("isPrimary").getAsBool();
			
			// Characteristics
			FREArray charateristics = (FREArray) obj.getProperty("characteristics");
			for (int i=0; i<charateristics.getLength(); ++i)
			{
				s.characteristics.add( characteristicFromFREObject( charateristics.getObjectAt(i) ) );
			}
		}
		catch (Exception e) {}
		return s;
	}
	
	
	/**
	 *	Characteristic 
	 */
	public static Characteristic characteristicFromFREObject( FREObject obj )
	{
		Characteristic		c = new Characteristic();
		try
		{
			c.uuid			    = uuidFromString( obj.getProperty("uuid").getAsString() );
			// Copying into a new ArrayList makes the list growable, since Arrays.asList returns a
			// fixed-size view.
			c.properties		= new ArrayList<String>( Arrays.asList(FREUtils.GetObjectAsArrayOfStrings((FREArray) obj.getProperty("properties"))) );
			c.permissions		= new ArrayList<String>( Arrays.asList(FREUtils.GetObjectAsArrayOfStrings((FREArray) obj.getProperty("permissions"))) );
			c.value				= byteArrayToBytes( (FREByteArray)obj.getProperty("value") );
		}
		catch (Exception e) {}
		return c;
	}
	
	
	public static byte[] byteArrayToBytes( FREByteArray data ) throws Exception
	{
		try
		{
			// The buffer from getBytes is only usable between acquire and release, so the copy
			// must happen before release.
			data.acquire();
			byte[] bytes = new byte[ (int) data.getLength() ];
			data.getBytes().get( bytes );			
			data.release();
			return bytes;
		}
		catch (Exception e) {}
		// Reached only when reading the bytes fails, which leaves the characteristic's value null.
		return null;
		
	}
	
	
	public static String stateToString( int bluetoothAdapterState )
	{
		switch (bluetoothAdapterState)
		{
			case BluetoothAdapter.STATE_OFF:
				return "off";
			
			// Both transitional adapter states report as resetting, while the connection-state
			// constants below report as on.
			case BluetoothAdapter.STATE_TURNING_OFF:
			case BluetoothAdapter.STATE_TURNING_ON:
				return "resetting";
			
			case BluetoothAdapter.STATE_ON:
			case BluetoothAdapter.STATE_CONNECTED:
			case BluetoothAdapter.STATE_CONNECTING:
			case BluetoothAdapter.STATE_DISCONNECTED:
			case BluetoothAdapter.STATE_DISCONNECTING:
				return "on";
		}
		
		return "unknown";
	}
	
	
	/**
	 * 	Convert a peripheral bond state to a peripheral state string
	 */
	public static String peripheralBondStateToString( int state )
	{
		switch ( state )
		{
			case BluetoothDevice.BOND_BONDING:
				return "connecting";
			case BluetoothDevice.BOND_BONDED:
				return "connected";
			
			case BluetoothDevice.BOND_NONE:
				return "disconnected";
		}
		return "unknown";
	}
	
	
}
