/*
 * Passes the event type string from args[0] to the device controller's removeEventListener, but
 * only when ctx.v is true. It always returns null. Errors, including a missing argument, are
 * reported through Errors.handleException with the context.
 */
package com.elsarix.extension.application.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class RemoveEventListenerFunction implements FREFunction
{
	public RemoveEventListenerFunction()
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
				String type = args[0].getAsString();
				ctx.controller().device().removeEventListener( type );
			}
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		
		return result;
	}

	

}
