/*
 * Native function that creates a feedback generator of the given type and returns its identifier
 * string to the runtime.
 */
package com.elsarix.extension.vibration.functions.feedbackgenerator;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.vibration.VibrationContext;
import com.elsarix.extension.vibration.utils.Errors;

public class CreateFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject returnValue = null;

        try
        {
            VibrationContext _context = (VibrationContext) context;

            // Returned as is when v is false, and no generator is created in that case.
            String identifier = "";
            if( _context.v )
            {
                String type = args[0].getAsString();
                // Later prepare and perform calls pass this identifier back to find the generator.
                identifier = _context.controller().createFeedbackGenerator( type );
            }

            returnValue = FREObject.newObject( identifier );
        }
        catch (Exception e) { Errors.handleException(context, e); }

        return returnValue;
    }
}
