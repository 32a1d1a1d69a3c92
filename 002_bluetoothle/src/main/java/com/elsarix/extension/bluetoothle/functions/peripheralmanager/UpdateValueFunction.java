/*
 * Pushes a new value for a characteristic through the peripheral manager. args[0] becomes a
 * Characteristic via BLEFREUtils, args[1] is converted from its FREByteArray into a byte array,
 * and both go to updateValue, whose boolean is returned.
 */
package com.elsarix.extension.bluetoothle.functions.peripheralmanager;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BLEFREUtils;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.objects.Characteristic;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class UpdateValueFunction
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
				// Both arguments are converted before updateValue runs, so a bad args[1] means no
				// update is attempted.
				Characteristic characteristic = BLEFREUtils.characteristicFromFREObject( args[ 0 ] );
				byte[] data = BLEFREUtils.byteArrayToBytes( (FREByteArray) args[ 1 ] );
				success = ctx.controller().peripheralManager().updateValue( characteristic, data );
			}
			result = FREObject.newObject( success );
		} catch (Exception e)
		{
			// Any exception, including a failed cast of args[1], returns null instead of a
			// boolean.
			Errors.handleException( e );
		}

		return result;
	}
}
