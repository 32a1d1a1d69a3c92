/*
 * Returns the constant platform name "Android" as an FREObject, telling the caller which native
 * implementation is loaded.
 */
package com.elsarix.extension.bluetoothle.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class ImplementationFunction implements FREFunction {

	public static String TAG = ImplementationFunction.class.getSimpleName();
		
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
	
		FREObject result = null;
        try
        {
            // newObject can throw FREWrongThreadException when called off the runtime's thread; in
            // that case result stays null and null is returned.
            result = FREObject.newObject("Android");
        }
        catch (FREWrongThreadException e) 
        {	
            Errors.handleException(context, e);
        }
		return result;
	}

	

}
