/*
 * Starts central-manager initialisation when the ctx.v check passes. It reads no arguments and
 * returns no value, since result is never assigned and stays null.
 */
package com.elsarix.extension.bluetoothle.functions.centralmanager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class InitialiseFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
        FREObject result = null;
        try
        {
            BluetoothLEContext ctx = (BluetoothLEContext) context;
            // When the check fails, nothing is initialised and no error is raised.
            if (ctx.v)
            {
                ctx.controller().centralManager().initialise();
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
		return result;
	}
	
}
