/*
 * Native function that finds a feedback generator from the identifier in the first argument and
 * calls its prepare, which only logs. Nothing happens when v is false or the identifier is
 * unknown.
 */
package com.elsarix.extension.vibration.functions.feedbackgenerator;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.vibration.VibrationContext;
import com.elsarix.extension.vibration.controller.FeedbackGenerator;
import com.elsarix.extension.vibration.utils.Errors;

public class PrepareFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject returnValue = null;

        try
        {
            // Errors from the cast or from reading arguments go to Errors.handleException rather
            // than to the runtime.
            VibrationContext _context = (VibrationContext) context;


            if( _context.v )
            {
                String identifier = args[0].getAsString();
                // Identifiers come from CreateFunction, and any other string resolves to null
                // here.
                FeedbackGenerator feedbackGenerator = _context.controller().getFeedbackGenerator( identifier );
                if( feedbackGenerator != null )
                {
                    feedbackGenerator.prepare();
                }
            }
        }
        catch (Exception e) { Errors.handleException(context, e); }

        // Always null, whatever the outcome.
        return returnValue;
    }
}
