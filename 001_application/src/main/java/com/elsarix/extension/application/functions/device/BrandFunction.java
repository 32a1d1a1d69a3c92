/*
 * Returns android.os.Build.BRAND wrapped as a runtime string and logs each call. If wrapping
 * fails, the error goes to Errors.handleException and null is returned.
 */
package com.elsarix.extension.application.functions.device;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.utils.Errors;
import com.elsarix.extension.application.utils.Logger;

public class BrandFunction implements FREFunction
{
	public static final String TAG = BrandFunction.class.getSimpleName();

	public BrandFunction()
	{
	}
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
        Logger.d( TAG, "call()" );
        FREObject result = null;

		try
		{
			// BRAND is a static Build field, so this path needs no activity or controller.
			result = FREObject.newObject( android.os.Build.BRAND );
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}

		return result;
	}
	
}
