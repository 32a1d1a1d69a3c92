/*
 * Asks the peripheral manager to stop advertising and returns its boolean outcome, or false when
 * ctx.v is false.
 */
package com.elsarix.extension.bluetoothle.functions.peripheralmanager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class StopAdvertisingFunction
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
				success = ctx.controller().peripheralManager().stopAdvertising();
			}
			result = FREObject.newObject( success );
		} catch (Exception e)
		{
			// An exception leaves result null, which the caller has to tell apart from a false
			// outcome.
			Errors.handleException( e );
		}

		return result;
	}
}
