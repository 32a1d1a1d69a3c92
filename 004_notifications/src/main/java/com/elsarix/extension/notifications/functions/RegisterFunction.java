/*
 * Bridge function that triggers the controller's register when ctx.v is true. It returns null in
 * every case and passes exceptions with the context to Errors.handleException.
 */
package com.elsarix.extension.notifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.notifications.NotificationsContext;
import com.elsarix.extension.notifications.utils.Errors;

public class RegisterFunction implements FREFunction 
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			NotificationsContext ctx = ((NotificationsContext)context);
			if (ctx.v)
			{
				ctx.controller().register();
			}
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return result;	}
}
