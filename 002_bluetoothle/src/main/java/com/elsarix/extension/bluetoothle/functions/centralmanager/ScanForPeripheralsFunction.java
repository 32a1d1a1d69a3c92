/*
 * Starts a peripheral scan filtered by service UUIDs. The first argument is an array of strings,
 * and each one is converted through BLEFREUtils.uuidFromString into a UUID array of the same
 * length. The central manager receives that array, and its boolean reply is returned.
 */
package com.elsarix.extension.bluetoothle.functions.centralmanager;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.bluetoothle.BLEFREUtils;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

import java.util.UUID;

public class ScanForPeripheralsFunction implements FREFunction {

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
                // The cast throws if the first argument is not an array, which sends control to
                // the catch block so the call returns null.
                String[] uuidStrings = FREUtils.GetObjectAsArrayOfStrings((FREArray)args[0]);
                UUID [] uuids = new UUID[uuidStrings.length];
                for (int i = 0; i < uuidStrings.length; i++)
                {
                    // Order is kept: the string at index i becomes the UUID at index i. An empty
                    // array gives a zero-length UUID array.
                    uuids[i] = BLEFREUtils.uuidFromString(uuidStrings[i]);
                }
                success = ctx.controller().centralManager().scanForPeripherals( uuids );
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
