/*
 * Forwards a requested orientation string to the controller and returns the controller's boolean
 * result to the caller.
 */
package com.elsarix.extension.application.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class SetRequestedOrientationFunction
        implements FREFunction
{

    @Override
    public FREObject call( FREContext freContext, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            ApplicationContext ctx = (ApplicationContext) freContext;
            // Defaults to false, so the caller gets false rather than null when ctx.v is false.
            boolean success = false;
            if ( ctx.v )
            {
                String orientation  = args[0].getAsString();
                success = ctx.controller().setRequestedOrientation (orientation);
            }

            result = FREObject.newObject(success);
        } catch (Exception e)
        {
            // After an exception, result stays null, so callers must handle null as well as false.
            Errors.handleException( e );
        }
        return result;
    }

}
