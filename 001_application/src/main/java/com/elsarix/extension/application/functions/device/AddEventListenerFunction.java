/*
 * Passes an event type string from the runtime to the device controller's addEventListener, but
 * only when ctx.v is true. It always returns null, and any failure is reported through
 * Errors.handleException with the context.
 */
package com.elsarix.extension.application.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class AddEventListenerFunction implements FREFunction
{
	public AddEventListenerFunction()
	{
	}
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;

		try
		{
			ApplicationContext ctx = (ApplicationContext)context;
			if (ctx.v)
			{
				// args must hold at least one element; an empty array throws
				// ArrayIndexOutOfBoundsException, which the catch below reports.
				String type = args[0].getAsString();
				ctx.controller().device().addEventListener( type );
			}
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}

		return result;
	}
	
}
