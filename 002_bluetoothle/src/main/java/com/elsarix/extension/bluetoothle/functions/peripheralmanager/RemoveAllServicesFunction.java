/*
 * Wraps the peripheral manager's removeAllServices in an FREFunction. The context is cast to
 * BluetoothLEContext, the removal runs only when ctx.v is true, and its boolean outcome goes back
 * to the caller.
 */
package com.elsarix.extension.bluetoothle.functions.peripheralmanager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

/**
 * Removes all the services added to the peripheral manager
 */
public class RemoveAllServicesFunction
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
				success = ctx.controller().peripheralManager().removeAllServices();
			}
			result = FREObject.newObject( success );
		} catch (Exception e)
		{
			// A failed cast or removal leaves result null rather than false.
			Errors.handleException( e );
		}

		return result;
	}
}
