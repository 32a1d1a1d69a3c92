/*
 * Bridges an ActionScript call to the peripheral manager's addService. args[0] is converted to a
 * Service by BLEFREUtils, and the boolean outcome is wrapped as an FREObject for the caller.
 */
package com.elsarix.extension.bluetoothle.functions.peripheralmanager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BLEFREUtils;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.objects.Service;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class AddServiceFunction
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
			// When ctx.v is false, nothing is converted or added and false is returned.
			if (ctx.v)
			{
				Service service = BLEFREUtils.serviceFromFREObject(args[0]);
				success = ctx.controller().peripheralManager().addService( service );
			}
			result = FREObject.newObject( success );
		} catch (Exception e)
		{
			// Any exception, including a missing args[0] or a failed conversion, ends here and
			// leaves result null, so the caller gets null rather than a boolean.
			Errors.handleException( e );
		}

		return result;
	}
}
