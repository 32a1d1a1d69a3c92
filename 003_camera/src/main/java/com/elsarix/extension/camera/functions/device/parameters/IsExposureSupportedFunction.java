/*
 * Answers an ActionScript query about whether the controller's current camera device supports the
 * exposure mode string passed as the second argument. The check runs only when c.v is true and a
 * current device with non-null parameters exists. Otherwise the answer is false.
 */
package com.elsarix.extension.camera.functions.device.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.utils.Errors;

public class IsExposureSupportedFunction
    implements FREFunction
{

    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject   result  =   null;

        try
        {
            CameraContext c = ((CameraContext)context);
            boolean isSupported = false;
            // When this is false, no arguments are read and the function returns false.
            if (c.v)
            {
                String              cameraPosition    = args[0].getAsString();
                String              exposureMode      = args[1].getAsString();

                ICameraDevice device = c.controller().getCurrentDevice();
                if (device != null && device.parameters() != null)
                {
                    isSupported = device.parameters().isExposureSupported( exposureMode );
                }
            }
            // If anything above threw, such as a call with fewer than two arguments, this line is
            // skipped and the caller gets null instead of false.
            result = FREObject.newObject( isSupported );
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }

        return result;
    }

}
