/*
 * Native function that looks up a feedback generator by the identifier in the first argument and
 * triggers its haptic feedback. It does nothing when v is false or the identifier is unknown.
 */
package com.elsarix.extension.vibration.functions.feedbackgenerator;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.vibration.VibrationContext;
import com.elsarix.extension.vibration.controller.FeedbackGenerator;
import com.elsarix.extension.vibration.utils.Errors;

public class PerformFeedbackFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject returnValue = null;

        try
        {
            VibrationContext _context = (VibrationContext) context;


            if( _context.v )
            {
                String identifier = args[0].getAsString();
                FeedbackGenerator feedbackGenerator = _context.controller().getFeedbackGenerator( identifier );
                // A null lookup result means no generator was created under that identifier.
                if( feedbackGenerator != null )
                {
                    feedbackGenerator.performFeedback();
                }
            }
        }
        catch (Exception e) { Errors.handleException(context, e); }

        // Always null, so the runtime gets no indication of success.
        return returnValue;
    }
}
