/*
 * Native function that stops any running vibration through the controller of the statically stored
 * context.
 */
package com.elsarix.extension.vibration.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.vibration.VibrationContext;
import com.elsarix.extension.vibration.VibrationExtension;
import com.elsarix.extension.vibration.utils.Errors;

public class CancelFunction
        implements FREFunction
{
    public static String TAG = "com.elsarix.Vibration::CancelFunction";


    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject returnValue = null;

        try
        {
            // Uses the context saved by VibrationExtension.createContext, not the context
            // argument.
            VibrationContext _context = (VibrationContext) VibrationExtension.context;
            _context.controller().cancel();
        }
        catch (Exception e) { Errors.handleException(context, e); }

        // Always null, so the controller's success flag is not passed back.
        return returnValue;
    }
}
