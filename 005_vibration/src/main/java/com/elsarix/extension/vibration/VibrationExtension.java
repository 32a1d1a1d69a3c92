/*
 * Entry point that creates and holds the one shared VibrationContext: createContext stores it in a
 * static field, and dispose clears that field.
 */
package com.elsarix.extension.vibration;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class VibrationExtension implements FREExtension
{
	
	public static	FREContext				context;
	
	public  static  String ID               = "com.elsarix.Vibration";
	

	@Override
	public FREContext createContext( String contextType ) 
	{
		// contextType is ignored, and each call replaces the stored context.
		VibrationExtension.context    = new VibrationContext();
		return VibrationExtension.context;
	}

	@Override
	public void dispose() 
	{
		VibrationExtension.context = null;
	}

	@Override
	public void initialize() 
	{
        Log.d( "vibrate", "Initialize." );
	}

}
