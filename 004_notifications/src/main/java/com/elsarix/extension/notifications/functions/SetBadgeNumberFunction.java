/*
 * Bridge function that reads the first argument as an integer count and forwards it to the badge
 * controller, not the notification controller, when ctx.v is true. It always returns null, and
 * errors go to Errors.handleException.
 */
package com.elsarix.extension.notifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.notifications.NotificationsContext;
import com.elsarix.extension.notifications.utils.Errors;

public class SetBadgeNumberFunction implements FREFunction 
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
				int count = args[0].getAsInt();
				ctx.badgeController().setBadgeNumber( count );
			}
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return result;	}
}
