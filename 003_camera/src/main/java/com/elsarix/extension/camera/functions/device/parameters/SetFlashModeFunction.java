/*
 * Passes the flash mode string from the second argument unchanged to the current device's
 * setFlashMode and returns the outcome as an ActionScript boolean. Nothing is sent when c.v is
 * false or no device or parameters are available, and those cases return false. Errors at any
 * stage go to Errors.handleException. The result is created in a second try, so false comes back
 * even after a failure.
 */
package com.elsarix.extension.camera.functions.device.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.utils.Errors;

public class SetFlashModeFunction
    implements FREFunction
{
    
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject   result  =   null;
        boolean didSet = false;
        try
        {
      	  	CameraContext c = ((CameraContext)context);
        	if (c.v)
        	{
                String cameraPosition = args[0].getAsString();
                // If reading args[1] fails, the error is reported and this empty string is still
                // passed to setFlashMode. The call is not abandoned.
                String flashMode = "";
                try 
            	{
            		flashMode = args[1].getAsString();
            	}
            	catch (Exception e)
            	{
            		Errors.handleException( context, e );
            	}
            
                ICameraDevice device = c.controller().getCurrentDevice();
                if (device != null && device.parameters() != null)
                {
                	didSet = device.parameters().setFlashMode( flashMode );
                }
            }
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }
        try
        {
            result = FREObject.newObject( didSet );
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }
        
        return result;
    }
    
}
