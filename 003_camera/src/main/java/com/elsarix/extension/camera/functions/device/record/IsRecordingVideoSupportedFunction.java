/*
 * Answers a native-extension query with a boolean saying whether the controller's current camera
 * device supports video recording. It falls back to false when the context flag v is unset or
 * there is no current device.
 */
package com.elsarix.extension.camera.functions.device.record;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.utils.Errors;

public class IsRecordingVideoSupportedFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            Boolean isRecordingVideoSupported = false;
            CameraContext ctx = (CameraContext) context;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();
                ICameraDevice device = ctx.controller().getCurrentDevice();
                if (device != null)
                {
                    isRecordingVideoSupported = device.isRecordingVideoSupported();
                }
            }
            // Any exception above, such as an empty args array failing at args[0], skips this
            // line, so Errors.handleException runs and the caller gets null rather than false.
            result = FREObject.newObject(isRecordingVideoSupported);
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
        }
        return result;
    }

}
