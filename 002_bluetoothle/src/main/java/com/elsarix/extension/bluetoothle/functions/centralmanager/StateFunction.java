/*
 * Returns the controller's state string, taken from the controller itself rather than from the
 * central manager.
 */
package com.elsarix.extension.bluetoothle.functions.centralmanager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class StateFunction implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
        FREObject result = null;
        try
        {
            BluetoothLEContext ctx = (BluetoothLEContext) context;
            // Stays "unknown" when the ctx.v check fails, so the caller still receives a string.
            // An exception instead leaves the result null.
            String state = "unknown";
            if (ctx.v)
            {
                state = ctx.controller().getState();
            }
            result = FREObject.newObject( state );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return result;
	}

}
