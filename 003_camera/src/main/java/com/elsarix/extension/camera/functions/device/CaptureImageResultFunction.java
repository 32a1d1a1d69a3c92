/*
 * Packs the captured image of the device named by the first argument into a new ActionScript
 * Object holding orientation, width, height and bitmap data, then releases the device's image.
 * Null is returned when ctx.v is false, when no device has the id, or when any step throws.
 */
package com.elsarix.extension.camera.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREImageUtils;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;

public class CaptureImageResultFunction implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {
        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();
                ICameraDevice device = ctx.controller().getDevice(deviceId);
                if (device != null)
                {
                    // Creating "Object" with null constructor arguments gives a plain object,
                    // whose properties are then set one at a time below.
                    result = FREObject.newObject("Object",null);
                    result.setProperty("orientation", FREObject.newObject(device.getCapturedImageOrientation()) );
                    result.setProperty("width", FREObject.newObject(device.getCapturedImageWidth()) );
                    result.setProperty("height", FREObject.newObject(device.getCapturedImageHeight()) );
                    result.setProperty("data", FREImageUtils.bitmapToFREBitmapData( device.getCapturedImage() ) );
                    // Release comes only after all four properties are set, because the getters
                    // above read from the captured image. If any of those steps throws, release is
                    // skipped.
                    device.releaseCapturedImage();
                }
            }
        }
        catch (Exception e)
        {
            com.elsarix.extension.camera.utils.Errors.handleException(e);
        }
        return result;
    }

}
