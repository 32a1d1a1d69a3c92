/*
 * Reports the controller's hasAuthorisation answer as a boolean FREObject, defaulting to false
 * when ctx.v is false.
 */
package com.elsarix.extension.bluetoothle.functions.permissions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class HasAuthorisationFunction
        implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject result = null;
		try
		{
			BluetoothLEContext ctx = (BluetoothLEContext) context;
			boolean hasAuthorisation = false;
			if (ctx.v)
			{
				hasAuthorisation = ctx.controller().hasAuthorisation();
			}
			result = FREObject.newObject( hasAuthorisation );
		} catch (Exception e)
		{
			// On an exception null is returned, not false, so callers should not treat null as a
			// denial.
			Errors.handleException( e );
		}

		return result;
	}
}
