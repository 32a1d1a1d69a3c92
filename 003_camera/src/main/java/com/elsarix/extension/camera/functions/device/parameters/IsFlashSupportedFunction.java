/*
 * Reports to ActionScript whether the current camera device supports flash. Flash support takes no
 * mode, so only the first argument is read. The answer is false when c.v is false, no device is
 * current or the device has no parameters.
 */
package com.elsarix.extension.camera.functions.device.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.utils.Errors;

public class IsFlashSupportedFunction
    implements FREFunction
{
    
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject   result  =   null;
        
        try
        {
        	CameraContext c = ((CameraContext)context);
        	boolean isSupported = false;
        	if (c.v)
        	{
                String              cameraPosition    = args[0].getAsString();
                
                ICameraDevice device = c.controller().getCurrentDevice();
                // Either null gives false here, instead of a NullPointerException being sent to
                // the catch block.
                if (device != null && device.parameters() != null)
                {
                    isSupported = device.parameters().isFlashSupported();
                }
        	}
            // This line runs only if nothing above threw. After an exception, result stays null.
            result = FREObject.newObject( isSupported );
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }
        
        return result;
    }
    
}
