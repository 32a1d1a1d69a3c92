/*
 * Native function that asks the context's controller to open the device settings and returns its
 * success flag as a Boolean.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.utils.Errors;

public class OpenDeviceSettingsFunction implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {

        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;
            boolean success = false;
            // If ctx.v is false no settings are opened and the caller gets false.
            if (ctx.v)
            {
                success = ctx.controller().openDeviceSettings();
            }
            result = FREObject.newObject( success );

        }
        catch (Exception e)
        {
            // Any failure, such as the cast to CameraContext, leaves the result null.
            Errors.handleException( context, e );
        }

        return result;
    }

}
