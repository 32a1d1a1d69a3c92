/*
 * Requests characteristic discovery on one service of a known peripheral. Three arguments are read
 * in order: an object whose "identifier" selects the peripheral, an object whose "uuid" string
 * names the service, and an array of characteristic UUID strings used as the filter. The
 * peripheral is looked up by identifier and, if found, asked to discover; its boolean reply is
 * returned.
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

public class DiscoverCharacteristicsFunction implements FREFunction {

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
                // This UUID and every filter entry in the loop below are parsed by
                // BLEFREUtils.uuidFromString. A parse failure throws, and the call returns null.
                UUID serviceUUID = BLEFREUtils.uuidFromString(args[1].getProperty("uuid").getAsString());
                String[] uuidStrings = FREUtils.GetObjectAsArrayOfStrings((FREArray)args[2]);
                UUID [] uuids = new UUID[uuidStrings.length];
                for (int i = 0; i < uuidStrings.length; i++)
                {
                    uuids[i] = BLEFREUtils.uuidFromString(uuidStrings[i]);
                }
                Peripheral p = ctx.controller().centralManager().peripheralByIdentifier(identifier);
                // An identifier that matches no peripheral leaves success false instead of
                // throwing.
                if (p != null)
                {
                    success = p.discoverCharacteristics( serviceUUID, uuids );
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
