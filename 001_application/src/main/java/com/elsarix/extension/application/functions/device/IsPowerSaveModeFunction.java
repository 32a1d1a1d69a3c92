/*
 * Asks the device controller whether power save mode is on and returns the answer as a runtime
 * boolean. When ctx.v is false the controller is not consulted and false is returned. Exceptions
 * go to the single-argument Errors.handleException and leave null.
 */
package com.elsarix.extension.application.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class IsPowerSaveModeFunction implements FREFunction
{

	public IsPowerSaveModeFunction()
	{
	}


	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;

		try
		{
			ApplicationContext ctx = (ApplicationContext)context;
			boolean powerSaveMode = false;
			if (ctx.v)
			{
				powerSaveMode = ctx.controller().device().isPowerSaveMode();
			}
			result = FREObject.newObject( powerSaveMode );
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}

		return result;
	}

}
