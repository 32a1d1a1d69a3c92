/*
 * Answers a native-extension query with a boolean saying whether the controller's current camera
 * device is recording video. The answer is false whenever the context flag v is unset or no device
 * is current.
 */
package com.elsarix.extension.camera.functions.device.record;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.utils.Errors;

public class IsRecordingVideoFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            Boolean isRecordingVideo = false;
            CameraContext ctx = (CameraContext) context;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();
                ICameraDevice device = ctx.controller().getCurrentDevice();
                if (device != null)
                {
                    isRecordingVideo = device.isRecordingVideo();
                }
            }
            // Reached only if nothing above threw. On an exception, including a call with no
            // arguments since args[0] is read, the handler runs and null is returned.
            result = FREObject.newObject(isRecordingVideo);
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
        }
        return result;
    }

}
