/*
 * Names the peripheral-manager events (state change, advertising start and service addition, the
 * last two with error forms) and builds three payload shapes: a state object, a service with an
 * optional error, and an error-only object. Each formatter swallows exceptions and falls back to
 * "{}", so a failure gives the caller an empty JSON object instead of an exception.
 */
package com.elsarix.extension.bluetoothle.events;

import com.elsarix.extension.bluetoothle.BLEJSONUtils;
import com.elsarix.extension.bluetoothle.objects.Service;

import org.json.JSONObject;

public class PeripheralManagerEvent
{

    public static final String     STATE_CHANGED           = "peripheralManager:state:changed";
    public static final String     START_ADVERTISING       = "peripheralManager:startAdvertising";
    public static final String     START_ADVERTISING_ERROR = "peripheralManager:startAdvertising:error";
    public static final String     SERVICE_ADD             = "peripheralManager:service:add";
    public static final String     SERVICE_ADD_ERROR       = "peripheralManager:service:add:error";
    
    
    
    public static String formatStateForEvent (String state)
    {
        try 
        {   
            JSONObject  jsonObj = new JSONObject();
            jsonObj.put( "state", state );
            return jsonObj.toString();
        }
        catch (Exception e) {}
        return "{}";
    }
    
    
    /**
     * Format the service data for the events
     * 
     * @param s
     * @param error
     * @param errorCode
     * 
     * @return 
     */
    public static String formatServiceForEvent (Service s, String error, int errorCode)
    {
        try 
        {   
            JSONObject jsonObj = new JSONObject();
            // If serviceToJSONObject throws, the error fields are lost too and "{}" is returned.
            jsonObj.put("service",      BLEJSONUtils.serviceToJSONObject(s));
            
            // Same rule as the characteristic payload: errorCode is written only when the error is
            // non-null.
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
    
    
    
    /**
     * Format the error data for the events
     * @param error
     * @param errorCode
     * 
     * @return 
     */
    public static String formatErrorForEvent (String error, int errorCode)
    {
        try 
        {   
            JSONObject jsonObj = new JSONObject();
            
            // With a null error nothing is added, so the result is "{}", the same as the failure
            // fallback.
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
