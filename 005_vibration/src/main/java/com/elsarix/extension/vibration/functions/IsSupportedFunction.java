/*
 * Native function that asks the controller whether the device can vibrate and returns that
 * boolean. This needs API 14 or later plus vibrator hardware.
 */
package com.elsarix.extension.vibration.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.vibration.VibrationContext;
import com.elsarix.extension.vibration.utils.Errors;

public class IsSupportedFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject returnValue = null;
        try
        {
            VibrationContext _context = (VibrationContext) context;

            boolean isSupported = _context.controller().isSupported();
            // On FREWrongThreadException the result stays null rather than false.
            returnValue = FREObject.newObject( isSupported );
        }
        catch( FREWrongThreadException e ) { Errors.handleException( context, e ); }

        return returnValue;
    }
}
