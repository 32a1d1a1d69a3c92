/*
 * Returns the fixed platform name "Android" to the caller, or null if creating the FREObject
 * throws a wrong-thread exception.
 */
package com.elsarix.extension.application.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class ImplementationFunction
        implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] passedArgs )
    {
        FREObject result = null;
        try
        {
            result = FREObject.newObject("Android");
        } catch (FREWrongThreadException e)
        {
        }

        return result;
    }

}
