/*
 * Starts an image capture on the device whose id is the first argument. A CaptureImageRequest is
 * built from three properties of the options object in the second argument, and the boolean from
 * captureImage is returned. The captured image is read separately through device.getCapturedImage
 * by the other functions in this package.
 */
package com.elsarix.extension.camera.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.CaptureImageRequest;
import com.elsarix.extension.camera.controller.ICameraDevice;

public class CaptureImageFunction implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {
        FREObject result = null;
        try
        {
            Boolean success = false;
            CameraContext ctx = (CameraContext) context;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();
                CaptureImageRequest request = new CaptureImageRequest();
                // A failure while reading any of these three properties ends in the catch below,
                // so null is returned instead of false.
                request.saveToCameraRoll = args[1].getProperty("saveToCameraRoll").getAsBool();
                request.format = args[1].getProperty("format").getAsString();
                request.waitForAdjustments = args[1].getProperty("waitForAdjustments").getAsBool();
                // An unknown device id yields null here, and the function then returns false
                // without capturing.
                ICameraDevice device = ctx.controller().getDevice(deviceId);
                if (device != null)
                {
                    success = device.captureImage(request);
                }
            }
            result = FREObject.newObject(success);
        }
        catch (Exception e)
        {
            com.elsarix.extension.camera.utils.Errors.handleException(context, e);
        }
        return result;
    }

}
