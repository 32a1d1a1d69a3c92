/*
 * Stops video recording on the controller's current camera device in response to a
 * native-extension call and returns the device's boolean result.
 */
package com.elsarix.extension.camera.functions.device.record;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.utils.Errors;

public class StopRecordingVideoFunction
        implements FREFunction
{
    public static String TAG = StopRecordingVideoFunction.class.getSimpleName();

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            Boolean success = false;
            CameraContext ctx = (CameraContext) context;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();
                ICameraDevice device = ctx.controller().getCurrentDevice();
                if (device != null)
                {
                    success = device.stopRecordingVideo();
                }
            }
            // Returns false without touching any device when v is unset or no device is current.
            // An exception, such as a missing args[0], is handed to Errors.handleException and
            // null is returned.
            result = FREObject.newObject(success);
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
        }
        return result;
    }
}
