/*
 * Bridge function that, when ctx.v is true, has the controller check startup data. Nothing is
 * returned to the caller, and failures are reported through Errors.handleException with the
 * context.
 */
package com.elsarix.extension.notifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.notifications.NotificationsContext;
import com.elsarix.extension.notifications.utils.Errors;

public class CheckStartupDataFunction implements FREFunction 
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
				ctx.controller().checkStartupData();
			}
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return result;	
	}
	
	
}
