/*
 * Native function that reports to the runtime whether haptic feedback is available. It asks the
 * context's controller and boxes the resulting boolean as an FREObject.
 */
package com.elsarix.extension.vibration.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.vibration.VibrationContext;
import com.elsarix.extension.vibration.utils.Errors;

public class CanProvideFeedbackFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject returnValue = null;
        try
        {
            VibrationContext _context = (VibrationContext) context;

            boolean canProvideFeedback = _context.controller().canProvideFeedback();
            // If boxing throws FREWrongThreadException, the error is handed to
            // Errors.handleException and null is returned instead of a boolean.
            returnValue = FREObject.newObject( canProvideFeedback );
        }
        catch( FREWrongThreadException e ) { Errors.handleException( context, e ); }

        return returnValue;
    }
}
