/*
 * Copies the device's captured image into a BitmapData that the caller passes as the second
 * argument, then releases the image on the device. It returns true only when a bitmap was present
 * and drawn.
 */
package com.elsarix.extension.camera.functions.device;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREImageUtils;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;

public class GetCapturedImageFunction implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {
        FREObject result = null;
        try
        {
            boolean success = false;
            CameraContext ctx = (CameraContext) context;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();
                ICameraDevice device = ctx.controller().getDevice(deviceId);
                if (device != null)
                {
                    // A null bitmap means nothing is held to copy, so success stays false and
                    // release is not called.
                    Bitmap b = device.getCapturedImage();
                    if (b != null)
                    {
                        // args[1] must be a BitmapData; otherwise the cast throws and null is
                        // returned.
                        FREImageUtils.drawBitmapToBitmapData( b, (FREBitmapData) args[1] );
                        b = null;
                        // Release runs only after the draw returns, so a draw that throws leaves
                        // the image held on the device.
                        device.releaseCapturedImage();
                        success = true;
                    }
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
