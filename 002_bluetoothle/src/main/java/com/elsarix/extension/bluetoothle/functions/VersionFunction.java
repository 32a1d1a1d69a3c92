/*
 * Returns the constant version string "1.0" as an FREObject, whatever the context or arguments
 * are.
 */
package com.elsarix.extension.bluetoothle.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.bluetoothle.utils.Errors;

public class VersionFunction implements FREFunction
{
    public static String TAG = VersionFunction.class.getSimpleName();
    
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        
        FREObject result = null;
        try
        {
            // newObject can throw FREWrongThreadException when called off the runtime's thread; in
            // that case result stays null and null is returned.
            result = FREObject.newObject("1.0");
        }
        catch (FREWrongThreadException e) 
        {
            Errors.handleException(context, e);
        }
        return result;
    }
    
}
