/*
 * Native function that returns the controller's canVibrate result as an FREObject boolean; this is
 * the same device check as isSupported.
 */
package com.elsarix.extension.vibration.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.vibration.VibrationContext;
import com.elsarix.extension.vibration.utils.Errors;

public class CanVibrateFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        // Stays null when object creation fails on the wrong thread, so the caller then receives
        // no value.
        FREObject returnValue = null;
        try
        {
            VibrationContext _context = (VibrationContext) context;

            boolean canVibrate = _context.controller().canVibrate();
            returnValue = FREObject.newObject( canVibrate );
        }
        catch( FREWrongThreadException e ) { Errors.handleException( context, e ); }

        return returnValue;
    }
}
