/*
 * Forwards an initialise request to the peripheral manager, reached through the context's
 * controller, but only when ctx.v is true.
 */
package com.elsarix.extension.bluetoothle.functions.peripheralmanager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class InitialiseFunction
        implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject result = null;
		try
		{
			BluetoothLEContext ctx = (BluetoothLEContext) context;
			if (ctx.v)
			{
				ctx.controller().peripheralManager().initialise();
			}
		} catch (Exception e)
		{
			Errors.handleException( e );
		}

		// Always null, because this call reports nothing back whether initialise ran, was skipped
		// or threw.
		return result;
	}
}
