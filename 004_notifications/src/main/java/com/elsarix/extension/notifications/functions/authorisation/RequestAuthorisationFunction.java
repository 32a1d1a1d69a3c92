/*
 * Native-extension function that asks the controller to request authorisation and returns its
 * boolean outcome, returning false without calling the controller when ctx.v is false. Exceptions
 * go to Errors.handleException and leave the returned value null.
 */
package com.elsarix.extension.notifications.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.notifications.NotificationsContext;
import com.elsarix.extension.notifications.utils.Errors;

public class RequestAuthorisationFunction implements FREFunction 
{

    public FREObject call( final FREContext context, final FREObject[] args ) 
	{
		FREObject result = null;
		try
		{
			NotificationsContext ctx = (NotificationsContext) context;
			
			boolean success = false;
			
			if (ctx.v)
			{
				success = ctx.controller().requestAuthorisation();
			}
			
			result = FREObject.newObject( success );
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return result;
	}

}
