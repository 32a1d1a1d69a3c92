/*
 * Entry point through which the AIR runtime creates the Bluetooth LE context; the most recently
 * created one is kept in a static field.
 */
package com.elsarix.extension.bluetoothle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class BluetoothLEExtension implements FREExtension
{
	public static String 	ID = "com.elsarix.BluetoothLE";
		
	public static FREContext 		context;	
	
	
	@Override
	public void initialize()
	{
		
	}

	@Override
	public FREContext createContext( String contextType )
	{
		// contextType is ignored, and each call creates a new context and overwrites the static
		// reference.
		context = new BluetoothLEContext();			
		return context;
	}

	@Override
	public void dispose()
	{		
		// Only the reference is cleared; the context is not disposed here.
		context = null;		
	}

}
