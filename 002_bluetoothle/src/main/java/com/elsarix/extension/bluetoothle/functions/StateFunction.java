/*
 * Casts the context to BluetoothLEContext, reads controller().getState() only when ctx.v is true,
 * and returns the state string as an FREObject.
 */
package com.elsarix.extension.bluetoothle.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class StateFunction implements FREFunction 
{

    /* (non-Javadoc)
     * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
     */
    @Override
    public FREObject call(FREContext context, FREObject[] args) 
    {
    	FREObject result = null;
    	
    	try
    	{
    		BluetoothLEContext ctx = (BluetoothLEContext) context;
    		
    		// "unknown" is what the caller receives whenever ctx.v is false.
    		String	state = "unknown";
    		if ( ctx.v )
    		{
    			state	= ctx.controller().getState();
    		}
    		
    		result = FREObject.newObject( state );
     	}
    	catch (Exception e)
    	{
            // After any failure, such as a wrong context type, a controller exception or FREObject
            // creation, result stays null, so the caller gets null rather than "unknown".
            Errors.handleException( e );
    	}
    	
    	return result;
    }
}
