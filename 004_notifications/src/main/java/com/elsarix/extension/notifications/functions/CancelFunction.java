/*
 * Bridge function that reads an integer id from the first argument and passes it to the
 * controller's cancel when ctx.v is true. It returns null, and exceptions, including a missing
 * argument, go to Errors.handleException.
 */
package com.elsarix.extension.notifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.notifications.NotificationsContext;
import com.elsarix.extension.notifications.utils.Errors;

public class CancelFunction implements FREFunction 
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
				int id = args[0].getAsInt();
				ctx.controller().cancel(id);
			}
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return result;	
	}
}
