/*
 * Asks the controller to request authorisation and returns its boolean as an FREObject. When ctx.v
 * is false no request is made and false is returned.
 */
package com.elsarix.extension.bluetoothle.functions.permissions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class RequestAuthorisationFunction
        implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject result = null;
		try
		{
			BluetoothLEContext ctx = (BluetoothLEContext) context;
			boolean success = false;
			if (ctx.v)
			{
				success = ctx.controller().requestAuthorisation();
			}
			result = FREObject.newObject( success );
		} catch (Exception e)
		{
			// A thrown exception leaves result null, so the caller gets neither true nor false.
			Errors.handleException( e );
		}

		return result;
	}

}
