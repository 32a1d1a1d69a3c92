/*
 * Reports the authorisation status for the type string in the first argument, asking the context's
 * controller and returning its status string to the caller as an FREObject.
 */
package com.elsarix.extension.camera.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.utils.Logger;

public class AuthorisationStatusFunction implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {
        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;
            // The value stays "unknown" when ctx.v is false, so the controller is not asked and
            // args is never read.
            String status = "unknown";
            if (ctx.v)
            {
                String  type = args[0].getAsString();
                status = ctx.controller().authorisationStatus( type );
                Logger.d(AuthorisationStatusFunction.class.getSimpleName(),"status=%s",status);
            }
            result = FREObject.newObject(status);
        }
        catch (Exception e)
        {
            // On any exception result stays null, so the caller gets null rather than a status
            // string.
            com.elsarix.extension.camera.utils.Errors.handleException(e);
        }
        return result;
    }

}
