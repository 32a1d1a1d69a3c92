/*
 * Returns android.os.Build.PRODUCT wrapped as a runtime string and logs each call. Errors are
 * passed to Errors.handleException with the context, and then null is returned.
 */
package com.elsarix.extension.application.functions.device;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.utils.Errors;
import com.elsarix.extension.application.utils.Logger;

public class ProductFunction implements FREFunction
{
	public static final String TAG = ProductFunction.class.getSimpleName();

	public ProductFunction()
	{
	}

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
        Logger.d( TAG, "call()" );
        FREObject result = null;

		try
		{
			// PRODUCT is a static Build field, so this works without an activity.
			result = FREObject.newObject( android.os.Build.PRODUCT );
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}

		return result;
	}

}
