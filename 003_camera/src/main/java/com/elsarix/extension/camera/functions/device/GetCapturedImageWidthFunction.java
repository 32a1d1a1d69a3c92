/*
 * Returns the width of the captured image on the device named by the first argument, as the device
 * reports it, wrapped as an FREObject int.
 */
package com.elsarix.extension.camera.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;

public class GetCapturedImageWidthFunction implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {
        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;
            // Zero is the fallback when ctx.v is false or no device matches the id, so callers
            // cannot tell those cases from a reported width of zero.
            int width = 0;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();
                ICameraDevice device = ctx.controller().getDevice(deviceId);
                if (device != null)
                {
                    width = device.getCapturedImageWidth();
                }
            }
            result = FREObject.newObject(width);
        }
        catch (Exception e)
        {
            // On an exception result stays null rather than zero.
            com.elsarix.extension.camera.utils.Errors.handleException(context, e);
        }
        return result;
    }

}
