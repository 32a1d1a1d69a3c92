/*
 * Native function that asks the context's controller whether device settings can be opened, and
 * returns the answer as an ActionScript Boolean.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.utils.Errors;

public class CanOpenDeviceSettingsFunction implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {

        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;
            boolean success = false;
            // When ctx.v is false the controller is not asked and false is returned.
            if (ctx.v)
            {
                success = ctx.controller().canOpenDeviceSettings();
            }
            result = FREObject.newObject( success );

        }
        catch (Exception e)
        {
            // Any failure, including a context that is not a CameraContext, leaves the result
            // null.
            Errors.handleException( context, e );
        }

        return result;
    }

}
