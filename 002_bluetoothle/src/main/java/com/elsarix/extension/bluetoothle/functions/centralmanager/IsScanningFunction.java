/*
 * Asks the central manager whether a scan is in progress and wraps the answer in a Boolean
 * FREObject for the caller.
 */
package com.elsarix.extension.bluetoothle.functions.centralmanager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class IsScanningFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
        FREObject result = null;
        try
        {
            BluetoothLEContext ctx = (BluetoothLEContext) context;
            // Defaults to false, so a failed ctx.v check reports "not scanning" rather than null.
            // Only an exception yields null.
            boolean isScanning = false;
            if (ctx.v)
            {
                isScanning = ctx.controller().centralManager().isScanning();
            }
            result = FREObject.newObject( isScanning );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
		return result;
	}

}
