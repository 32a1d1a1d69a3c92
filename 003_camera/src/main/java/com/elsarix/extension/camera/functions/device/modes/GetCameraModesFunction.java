/*
 * Lists the camera modes of the device named by the first argument as an FREArray, converting each
 * CameraMode with CameraFREUtils.freModeFromMode. An unknown device gives an empty array. When
 * ctx.v is false nothing is built and null is returned.
 */
package com.elsarix.extension.camera.functions.device.modes;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.CameraFREUtils;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.controller.ICameraDevice;

import java.util.ArrayList;

public class GetCameraModesFunction implements FREFunction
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
                    ArrayList<CameraMode> modes = device.modes().getCameraModes();
                    // The array is sized up front and filled in list order, so for three modes
                    // setObjectAt fills indices 0, 1 and 2.
                    result = FREArray.newArray(modes.size());
                    for (int i = 0; i < modes.size(); i++)
                    {
                        FREObject modeObject = CameraFREUtils.freModeFromMode(modes.get(i));
                        ((FREArray) result).setObjectAt(i, modeObject);
                    }
                }
                else
                {
                    // An unknown id gives the caller an empty array, not null.
                    result = FREArray.newArray(0);
                }
            }
        }
        catch (Exception e)
        {
            // If a conversion throws after the array is created, result already holds that partly
            // filled array, and that array is what gets returned.
            com.elsarix.extension.camera.utils.Errors.handleException(context, e);
        }
        return result;
    }

}
