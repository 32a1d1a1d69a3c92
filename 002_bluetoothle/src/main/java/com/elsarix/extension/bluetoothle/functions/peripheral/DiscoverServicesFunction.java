/*
 * Requests service discovery on a peripheral known to the central manager. The first argument's
 * "identifier" property picks the peripheral. The second argument, an array of service UUID
 * strings, is converted in order into the filter passed to discoverServices, and the boolean reply
 * is returned.
 */
package com.elsarix.extension.bluetoothle.functions.peripheral;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.bluetoothle.BLEFREUtils;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.objects.Peripheral;
import com.elsarix.extension.bluetoothle.utils.Errors;

import java.util.UUID;

public class DiscoverServicesFunction implements FREFunction {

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
                // Casting to FREArray throws if the second argument is not an array, which ends in
                // the catch block with a null result.
                String[] uuidStrings = FREUtils.GetObjectAsArrayOfStrings((FREArray)args[1]);
                UUID [] uuids = new UUID[uuidStrings.length];
                for (int i = 0; i < uuidStrings.length; i++)
                {
                    uuids[i] = BLEFREUtils.uuidFromString(uuidStrings[i]);
                }

                Peripheral p = ctx.controller().centralManager().peripheralByIdentifier(identifier);
                // An unknown identifier makes the result false without calling any peripheral.
                if (p != null)
                {
                    success = p.discoverServices( uuids );
                }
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
