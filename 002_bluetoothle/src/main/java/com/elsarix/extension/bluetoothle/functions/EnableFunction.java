/*
 * Casts the context to BluetoothLEContext, calls controller().enable() only when ctx.v is true,
 * and returns the boolean outcome as an FREObject.
 */
package com.elsarix.extension.bluetoothle.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class EnableFunction implements FREFunction 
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
    		
    		boolean	success = false;
    		// When ctx.v is false the controller is not called and false is returned.
    		if ( ctx.v )
    		{
    			success	= ctx.controller().enable();
    		}
    		
    		result = FREObject.newObject( success );
     	}
    	catch (Exception e)
    	{
            // After any failure, such as a wrong context type, a controller exception or FREObject
            // creation, result stays null, so the caller gets null rather than false.
            Errors.handleException( e );
    	}
    	
    	return result;
    }
    
}
