/*
 * Names the peripheral lifecycle events (discovery, connect, connect failure, disconnect, service
 * and characteristic discovery) and serializes a peripheral for them as its identifier, its
 * BLEJSONUtils form and its RSSI.
 */
package com.elsarix.extension.bluetoothle.events;

import com.elsarix.extension.bluetoothle.BLEJSONUtils;
import com.elsarix.extension.bluetoothle.objects.Peripheral;

import org.json.JSONObject;

public class PeripheralEvent
{

    public static final String     DISCOVERED              = "peripheral:discovered";
    public static final String     CONNECT                 = "peripheral:connect";
    public static final String     CONNECT_FAIL            = "peripheral:connect:fail";
    public static final String     DISCONNECT              = "peripheral:disconnect";
    public static final String     DISCOVER_SERVICES       = "peripheral:discoverservices";
    public static final String     DISCOVER_CHARACTERISTICS = "peripheral:discovercharacteristics";
    
    
    
    public static String formatForEvent (Peripheral p)
    {
        try 
        {   
            JSONObject  jsonObj     = new JSONObject();
            // A null p throws here; the catch prints the stack trace and the method falls through
            // to "{}".
            jsonObj.put("identifier",   p.identifier);
            jsonObj.put("peripheral",   BLEJSONUtils.peripheralToJSONObject(p) );
            // The real p.rssi value is sent, unlike the characteristic payload, whose RSSI is an
            // empty string.
            jsonObj.put("RSSI",         p.rssi);
            return jsonObj.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return "{}";
    }
    
    


}
