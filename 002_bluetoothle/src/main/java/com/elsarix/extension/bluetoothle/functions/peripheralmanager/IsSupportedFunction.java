/*
 * Answers whether the peripheral manager is supported by calling isSupported through the context's
 * controller and boxing the answer as an FREObject.
 */
package com.elsarix.extension.bluetoothle.functions.peripheralmanager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class IsSupportedFunction
        implements FREFunction
{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject result = null;
		try
		{
			BluetoothLEContext ctx = (BluetoothLEContext) context;
			// This is the default returned when ctx.v is false, so the query is skipped rather
			// than failing.
			boolean isSupported = false;
			if (ctx.v)
			{
				isSupported = ctx.controller().peripheralManager().isSupported();
			}
			result = FREObject.newObject( isSupported );
		} catch (Exception e)
		{
			Errors.handleException( e );
		}

		return result;
	}

}
