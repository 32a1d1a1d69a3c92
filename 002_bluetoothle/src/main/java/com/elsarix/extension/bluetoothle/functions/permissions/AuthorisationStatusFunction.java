/*
 * Returns the controller's authorisation status string wrapped as an FREObject, or "unknown" when
 * ctx.v is false.
 */
package com.elsarix.extension.bluetoothle.functions.permissions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class AuthorisationStatusFunction
        implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject result = null;
		try
		{
			BluetoothLEContext ctx = (BluetoothLEContext) context;
			String status = "unknown";
			if (ctx.v)
			{
				status = ctx.controller().authorisationStatus();
			}
			result = FREObject.newObject( status );
		} catch (Exception e)
		{
			// Unlike the other functions here, this one passes the context along with the
			// exception, and result still stays null.
			Errors.handleException( context, e );
		}

		return result;
	}
}
