/*
 * Reads the integer "identifier" property of the first argument, asks the central manager to
 * disconnect that peripheral and returns its boolean reply.
 */
package com.elsarix.extension.bluetoothle.functions.centralmanager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class DisconnectFunction implements FREFunction {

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
                int identifier = args[0].getProperty("identifier").getAsInt();
                success = ctx.controller().centralManager().disconnect( identifier );
            }
            result = FREObject.newObject( success );
        }
        catch (Exception e)
        {
            // A failure leaves result null. The caller can therefore tell an exception (null) from
            // a disconnect that returned false or a failed ctx.v check (false).
            Errors.handleException( e );
        }
        return result;
    }

}
