/*
 * Writes bytes to a characteristic of a peripheral. The peripheral comes from the first argument's
 * "identifier" and the characteristic from the second argument's "uuid" string. The payload is the
 * third argument, a byte array converted through BLEFREUtils.byteArrayToBytes, and
 * writeValueForCharacteristic's boolean reply is returned.
 */
package com.elsarix.extension.bluetoothle.functions.peripheral;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BLEFREUtils;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.objects.Peripheral;
import com.elsarix.extension.bluetoothle.utils.Errors;

import java.util.UUID;

public class WriteValueForCharacteristicFunction implements FREFunction {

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
                UUID uuid = BLEFREUtils.uuidFromString(args[1].getProperty("uuid").getAsString());
                // The bytes are converted before the peripheral lookup. A third argument that is
                // not a byte array therefore throws and yields null, even when the identifier is
                // unknown.
                byte[] data = BLEFREUtils.byteArrayToBytes( (FREByteArray)args[2] );
                Peripheral p = ctx.controller().centralManager().peripheralByIdentifier(identifier);
                if (p != null)
                {
                    success = p.writeValueForCharacteristic( uuid, data );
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
