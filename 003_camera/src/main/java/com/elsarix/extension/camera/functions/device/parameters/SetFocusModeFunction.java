/*
 * Sets the current camera device's focus mode to the string in the second argument and returns
 * whether setFocusMode reported success. The steps are: check c.v, read the arguments, find the
 * current device through the controller, call its parameters, then wrap didSet in a new FREObject.
 * Only that final wrapping can produce null.
 */
package com.elsarix.extension.camera.functions.device.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.utils.Errors;

public class SetFocusModeFunction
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
                String focusMode = "";
                try 
            	{
            		// A failure here is swallowed without calling Errors.handleException, so the
            		// empty default reaches setFocusMode silently.
            		focusMode = args[1].getAsString();
            	}
            	catch (Exception e)
            	{
            		// keep the default mode
            	}
            
                ICameraDevice device = c.controller().getCurrentDevice();
                if (device != null && device.parameters() != null)
                {
                	didSet = device.parameters().setFocusMode( focusMode );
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
