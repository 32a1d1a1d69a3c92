/*
 * Native function that returns VibrationContext.IMPLEMENTATION to the runtime as an FREObject,
 * without touching the controller.
 */
package com.elsarix.extension.vibration.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.vibration.VibrationContext;
import com.elsarix.extension.vibration.utils.Errors;

public class ImplementationFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject returnValue = null;
        try
        {
            // A wrong-thread failure is reported through Errors.handleException and leaves the
            // result null.
            returnValue = FREObject.newObject( VibrationContext.IMPLEMENTATION );
        }
        catch (FREWrongThreadException e) { Errors.handleException(context, e); }

        return returnValue;
    }
}
