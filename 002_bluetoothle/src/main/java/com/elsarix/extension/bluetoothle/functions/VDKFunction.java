package com.elsarix.extension.bluetoothle.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

/**
 * "vV2": checks the developer key the application hands over. The check stays in force, but the
 * project holds no key material to validate a key against, so no key validates: every call turns
 * the extension's functions off (the context's v goes false) and answers false.
 */
public class VDKFunction implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			BluetoothLEContext ctx = (BluetoothLEContext) context;
			// The flag is cleared before the result is made, so the functions are off even if
			// newObject throws and null is returned.
			ctx.v = false;
			result = FREObject.newObject( false );
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		return result;
	}

}
