/*
 * Asks the central manager to stop the current scan and returns its boolean reply. No arguments
 * are read, so anything passed in is ignored.
 */
package com.elsarix.extension.bluetoothle.functions.centralmanager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class StopScanFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
        FREObject result = null;
        try
        {
            BluetoothLEContext ctx = (BluetoothLEContext) context;
            // This is false when the ctx.v check fails. The result is null only if the cast or the
            // stopScan call throws.
            boolean success = false;
            if (ctx.v)
            {
                success = ctx.controller().centralManager().stopScan();
            }
            result = FREObject.newObject( success );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
		return result;
	}

}
