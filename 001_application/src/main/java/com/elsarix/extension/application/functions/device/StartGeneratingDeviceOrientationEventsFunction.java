/*
 * Asks the device controller to start orientation events and returns its boolean answer, which the
 * code stores in a variable named supported. When ctx.v is false nothing is started and false is
 * returned. Exceptions yield null after the single-argument Errors.handleException.
 */
package com.elsarix.extension.application.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class StartGeneratingDeviceOrientationEventsFunction implements FREFunction
{

	public StartGeneratingDeviceOrientationEventsFunction()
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
				supported = ctx.controller().device().startGeneratingDeviceOrientationEvents();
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
