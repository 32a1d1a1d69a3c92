/*
 * Reports whether the peripheral manager is advertising as a boolean FREObject, falling back to
 * false when ctx.v is false.
 */
package com.elsarix.extension.bluetoothle.functions.peripheralmanager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class IsAdvertisingFunction
        implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject result = null;
		try
		{
			BluetoothLEContext ctx = (BluetoothLEContext) context;
			boolean isAdvertising = false;
			if (ctx.v)
			{
				isAdvertising = ctx.controller().peripheralManager().isAdvertising();
			}
			result = FREObject.newObject( isAdvertising );
		} catch (Exception e)
		{
			// On an exception result stays null, so the caller gets null instead of false.
			Errors.handleException( e );
		}

		return result;
	}
}
