/*
 * Converts args[0] to a Service through BLEFREUtils and asks the peripheral manager to remove it,
 * returning the manager's boolean as an FREObject.
 */
package com.elsarix.extension.bluetoothle.functions.peripheralmanager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BLEFREUtils;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.objects.Service;
import com.elsarix.extension.bluetoothle.utils.Errors;

/**
 * Removes a service from the service list of the peripheral manager
 */
public class RemoveServiceFunction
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
				// The argument is only read inside the guard, so when ctx.v is false a missing or
				// malformed args[0] is never touched and false comes back.
				Service service = BLEFREUtils.serviceFromFREObject(args[0]);
				success = ctx.controller().peripheralManager().removeService( service );
			}
			result = FREObject.newObject( success );
		} catch (Exception e)
		{
			// Conversion errors and a missing argument end here, and null is returned.
			Errors.handleException( e );
		}

		return result;
	}
}
