/*
 * Starts video recording on the controller's current camera device from a native-extension call.
 * It builds a CaptureVideoRequest from the arguments and returns whether the device accepted it.
 */
package com.elsarix.extension.camera.functions.device.record;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.CaptureVideoRequest;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.utils.Errors;

public class StartRecordingVideoFunction
        implements FREFunction
{
    public static String TAG = StartRecordingVideoFunction.class.getSimpleName();

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            boolean success = false;
            CameraContext ctx = (CameraContext) context;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();

                // args[1] supplies the output path, and args[2] must be an object with width,
                // height, format and saveToCameraRoll properties. The request is filled before the
                // device lookup, so options whose properties cannot be read as those types throw
                // even when no device is current.
                CaptureVideoRequest request = new CaptureVideoRequest();
                request.path = args[1].getAsString();
                request.width = args[2].getProperty("width").getAsInt();
                request.height = args[2].getProperty("height").getAsInt();
                request.format = args[2].getProperty("format").getAsString();
                request.saveToCameraRoll = args[2].getProperty("saveToCameraRoll").getAsBool();

                ICameraDevice device = ctx.controller().getCurrentDevice();
                if (device != null)
                {
                    success = device.startRecordingVideo(request);
                }
            }
            // False when v is unset or no device is current, and otherwise whatever
            // startRecordingVideo reported. Any exception while reading arguments leaves result
            // null.
            result = FREObject.newObject(success);
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
        }
        return result;
    }
}
