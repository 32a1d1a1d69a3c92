/*
 * Asks a peripheral to read one characteristic. The first argument's "identifier" picks the
 * peripheral from the central manager, and the second argument's "uuid" string names the
 * characteristic. Only readValueForCharacteristic's boolean reply is returned here; no
 * characteristic value is passed back.
 */
package com.elsarix.extension.bluetoothle.functions.peripheral;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BLEFREUtils;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.objects.Peripheral;
import com.elsarix.extension.bluetoothle.utils.Errors;

import java.util.UUID;

public class ReadValueForCharacteristicFunction implements FREFunction {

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
                // The UUID is parsed before the lookup, so a malformed string throws and returns
                // null even when the peripheral is unknown.
                UUID characteristicUUID = BLEFREUtils.uuidFromString(args[1].getProperty("uuid").getAsString());

                Peripheral p = ctx.controller().centralManager().peripheralByIdentifier(identifier);
                if (p != null)
                {
                    success = p.readValueForCharacteristic( characteristicUUID );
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
