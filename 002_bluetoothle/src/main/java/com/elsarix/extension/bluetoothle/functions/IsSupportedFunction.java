package com.elsarix.extension.bluetoothle.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class IsSupportedFunction implements FREFunction 
{
	public static String TAG = IsSupportedFunction.class.getSimpleName();
		
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		// Null on any exception, including a failed cast of the context.
		FREObject result = null;
		
		try
		{
			// Unlike the other functions this does not check ctx.v, so support is queried
			// even on a disabled context.
			BluetoothLEContext ctx = (BluetoothLEContext) context;
			result = FREObject.newObject( ctx.controller()
            .isSupported() );
		}
		catch (Exception e)
		{
			Errors.handleException(context, e);
		}
		
		return result;
	}

}
