/*
 * Returns the state string as an FREObject, taken from getState on the controller itself rather
 * than from the peripheral manager.
 */
package com.elsarix.extension.bluetoothle.functions.peripheralmanager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class StateFunction
        implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject result = null;
		try
		{
			BluetoothLEContext ctx = (BluetoothLEContext) context;
			// This value is returned when ctx.v is false, so callers see "unknown" instead of an
			// error.
			String state = "unknown";
			if (ctx.v)
			{
				state = ctx.controller().getState();
			}
			result = FREObject.newObject( state );
		} catch (Exception e)
		{
			Errors.handleException( e );
		}

		return result;
	}
}
