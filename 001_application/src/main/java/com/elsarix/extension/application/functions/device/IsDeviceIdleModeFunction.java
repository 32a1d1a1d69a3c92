/*
 * Asks the device controller whether the device is in idle mode and returns the answer as a
 * runtime boolean. When ctx.v is false it returns false without asking. On an exception it returns
 * null after calling the single-argument Errors.handleException.
 */
package com.elsarix.extension.application.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class IsDeviceIdleModeFunction implements FREFunction
{

	public IsDeviceIdleModeFunction()
	{
	}


	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;

		try
		{
			ApplicationContext ctx = (ApplicationContext)context;
			boolean idle = false;
			if (ctx.v)
			{
				idle = ctx.controller().device().isDeviceIdleMode();
			}
			result = FREObject.newObject( idle );
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}

		return result;
	}

}
