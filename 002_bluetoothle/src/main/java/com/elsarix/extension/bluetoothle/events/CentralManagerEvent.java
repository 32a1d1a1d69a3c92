/*
 * Names the central-manager state-change event and wraps a state string as {"state": ...} JSON,
 * returning "{}" when building it throws.
 */
package com.elsarix.extension.bluetoothle.events;

import org.json.JSONObject;

public class CentralManagerEvent 
{

    public static final String     STATE_CHANGED       = "centralManager:state:changed";
    
    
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
    
    
}
