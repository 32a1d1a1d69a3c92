/*
 * Names the Bluetooth state-change event and wraps a state string as {"state": ...} JSON,
 * returning "{}" when building the object throws.
 */
package com.elsarix.extension.bluetoothle.events;

import org.json.JSONObject;

public class BluetoothLEEvent 
{

    // Bluetooth physical device specific
    public static final String     STATE_CHANGED                        = "bluetooth:state:changed";
    
    
    
    public static String formatStateForEvent (String state)
    {
        try 
        {	
        	JSONObject jsonObj = new JSONObject();
        	jsonObj.put( "state", state );
	        return jsonObj.toString();
        }
        catch (Exception e) {}
		// Reached only when building the object throws; the exception is discarded without any
		// logging.
		return "{}";
    }
    
    
}
