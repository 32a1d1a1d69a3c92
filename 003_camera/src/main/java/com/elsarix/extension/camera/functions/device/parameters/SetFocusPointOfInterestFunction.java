/*
 * Sets the focus point of interest on the current device from the x and y doubles in args[1] and
 * args[2], returning the boolean result of setFocusPoint. Any coordinate that cannot be read falls
 * back to 0. Other failures go to Errors.handleException and leave didSet false.
 */
package com.elsarix.extension.camera.functions.device.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.utils.Errors;

public class SetFocusPointOfInterestFunction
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
              	// With args [position] only, the first read throws and the second is skipped.
              	// setFocusPoint(0, 0) is then called instead of the call being abandoned.
              	double x = 0,y=0;
              	try {
	              	x = args[1].getAsDouble();
	              	y = args[2].getAsDouble();
            	}
            	catch (Exception e)
            	{
            		// keep the default point
            	}

                ICameraDevice device = c.controller().getCurrentDevice();
                if (device != null && device.parameters() != null)
                {
                	didSet = device.parameters().setFocusPoint( x, y );
                }
            }
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        } 
        try
        {
            // This runs even after a failure in the block above, so the caller gets false rather
            // than null in that case.
            result = FREObject.newObject( didSet );
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }
        
        return result;
    }
    
}
