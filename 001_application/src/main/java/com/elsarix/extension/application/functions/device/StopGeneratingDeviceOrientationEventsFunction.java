/*
 * Asks the device controller to stop orientation events and returns its boolean answer as a
 * runtime boolean. When ctx.v is false the controller is not called and false is returned.
 * Exceptions are reported through the single-argument Errors.handleException and yield null.
 */
package com.elsarix.extension.application.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class StopGeneratingDeviceOrientationEventsFunction implements FREFunction
{

	public StopGeneratingDeviceOrientationEventsFunction()
	{
	}


	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;

		try
		{
			ApplicationContext ctx = (ApplicationContext)context;
			boolean supported = false;
			if (ctx.v)
			{
				supported = ctx.controller().device().stopGeneratingDeviceOrientationEvents();
			}
			result = FREObject.newObject( supported );
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}

		return result;
	}

}
