/*
 * Names the characteristic events (updates, writes, subscriptions and their error forms) and
 * builds their shared JSON payload from a peripheral and a characteristic. The two-argument
 * overload forwards to the four-argument one with no error, so both produce the same base fields
 * and only the error variant adds error details.
 */
package com.elsarix.extension.bluetoothle.events;

import com.elsarix.extension.bluetoothle.BLEJSONUtils;
import com.elsarix.extension.bluetoothle.objects.Characteristic;
import com.elsarix.extension.bluetoothle.objects.Peripheral;

import org.json.JSONObject;

public class CharacteristicEvent
{

    public static final String     UPDATE              = "characteristic:update";
    public static final String     UPDATE_ERROR        = "characteristic:update:error";
    public static final String     WRITE_SUCCESS       = "characteristic:write:success";
    public static final String     WRITE_ERROR         = "characteristic:write:error";
    public static final String     SUBSCRIBE           = "characteristic:subscribe";
    public static final String     SUBSCRIBE_ERROR     = "characteristic:subscribe:error";
    public static final String     UNSUBSCRIBE         = "characteristic:unsubscribe";
    
    
    
    public static String formatForEvent (Peripheral p, Characteristic c)
    {
        // A null error with code -1 makes the error branch below skip, so -1 never appears in the
        // payload.
        return formatForEvent( p, c, null, -1 );
    }
    
    
    
    public static String formatForEvent (Peripheral p, Characteristic c, String error, int errorCode)
    {
        try 
        {   
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("identifier", p.identifier);
            jsonObj.put("peripheral", BLEJSONUtils.peripheralToJSONObject(p) );
            // RSSI is always sent as an empty string here, unlike the peripheral payload, which
            // sends p.rssi.
            jsonObj.put("RSSI", "");
            jsonObj.put("characteristic", BLEJSONUtils.characteristicToJSONObject(c));
            
            // errorCode is written only with a non-null error: error "x" with code 5 adds
            // "error":"x" and "errorCode":5, while a null error omits both whatever the code is.
            if (error != null)
            {
                jsonObj.put("error", error);
                jsonObj.put("errorCode", errorCode);
            }   
                        
            return jsonObj.toString();
        }
        catch (Exception e) {}
        
        return "{}";
    }
    
    

}
