/*
 * Returns android.os.Build.MANUFACTURER wrapped as a runtime string and logs each call. Errors are
 * reported through Errors.handleException with the context, and then null is returned.
 */
package com.elsarix.extension.application.functions.device;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.utils.Errors;
import com.elsarix.extension.application.utils.Logger;

public class ManufacturerFunction implements FREFunction
{
	public static final String TAG = ManufacturerFunction.class.getSimpleName();

	public ManufacturerFunction()
	{
	}
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
        Logger.d( TAG, "call()" );
        FREObject result = null;

		try
		{
			// MANUFACTURER is a static Build field, so no activity or controller is touched here.
			result = FREObject.newObject( android.os.Build.MANUFACTURER );
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}

		return result;
	}
	
}
