/*
 * Reports support as true only on Android KitKat (API 19) and later, and false below it. A
 * FREWrongThreadException while wrapping the boolean is swallowed, and null is returned instead.
 */
package com.elsarix.extension.notifications.functions;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsSupportedFunction implements FREFunction 
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			boolean isSupported = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				isSupported = true;
			}
			result = FREObject.newObject( isSupported );
		}
		catch (FREWrongThreadException e)
		{
		}
		return result;	
	}
}
