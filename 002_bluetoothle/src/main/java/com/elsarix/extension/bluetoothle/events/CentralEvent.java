/*
 * Names the central subscribe and unsubscribe events and serializes a central together with a
 * characteristic into one JSON string, with BLEJSONUtils converting each object.
 */
package com.elsarix.extension.bluetoothle.events;

import com.elsarix.extension.bluetoothle.BLEJSONUtils;
import com.elsarix.extension.bluetoothle.objects.Central;
import com.elsarix.extension.bluetoothle.objects.Characteristic;

import org.json.JSONObject;

public class CentralEvent 
{
    
    public static final String     SUBSCRIBE     = "central:subscribe";
    public static final String     UNSUBSCRIBE   = "central:unsubscribe";
    
    
    
    
    /**
     * The two converted objects go under "central" and "characteristic"; if either conversion
     * throws, the whole payload is dropped and "{}" is returned.
     */
    public static String formatForEvent (Central central, Characteristic characteristic)
    {
        try 
        {   
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("central", BLEJSONUtils.centralToJSONObject(central) );
            jsonObj.put("characteristic", BLEJSONUtils.characteristicToJSONObject(characteristic));
            
            return jsonObj.toString();
        }
        catch (Exception e) {}
        
        return "{}";
    }
    

}
