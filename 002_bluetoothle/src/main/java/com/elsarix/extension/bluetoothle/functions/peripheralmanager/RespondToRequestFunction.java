/*
 * Answers a pending request on the peripheral manager. The request's id, a response string and a
 * byte payload are read from three arguments and passed to respondToRequest, whose boolean becomes
 * the return value.
 */
package com.elsarix.extension.bluetoothle.functions.peripheralmanager;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BLEFREUtils;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class RespondToRequestFunction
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
				// Only the id property of the request object is passed on, and its other
				// properties are not read here.
				String id = args[ 0 ].getProperty( "id" ).getAsString();
				String response = args[ 1 ].getAsString();
				// args[2] must be an FREByteArray, because any other type fails the cast and is
				// handled by the catch, which returns null.
				byte[] data = BLEFREUtils.byteArrayToBytes( (FREByteArray) args[ 2 ] );
				success = ctx.controller().peripheralManager().respondToRequest( id, response, data );
			}
			result = FREObject.newObject( success );
		} catch (Exception e)
		{
			Errors.handleException( e );
		}

		return result;
	}
}
