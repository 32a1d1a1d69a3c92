/*
 * Checks whether the device named by the first argument supports the camera mode described by the
 * second argument. The mode is converted from its FREObject form by
 * CameraFREUtils.modeFromFREObject, and the answer is returned as a boolean.
 */
package com.elsarix.extension.camera.functions.device.modes;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.CameraFREUtils;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.controller.ICameraDevice;

public class IsCameraModeSupportedFunction implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {
        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;
            // False covers both ctx.v being false and an unknown device id.
            boolean isModeSupported = false;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();
                // The mode is converted before the device is looked up, so a mode object that
                // fails to convert ends in the catch with a null result, even when the id is
                // unknown.
                CameraMode mode = CameraFREUtils.modeFromFREObject(args[1]);
                ICameraDevice device = ctx.controller().getDevice(deviceId);
                if (device != null)
                {
                    isModeSupported = device.modes().isCameraModeSupported(mode);
                }
            }
            result = FREObject.newObject(isModeSupported);
        }
        catch (Exception e)
        {
            com.elsarix.extension.camera.utils.Errors.handleException(context, e);
        }
        return result;
    }

}
