/*
 * Native-extension function that returns the controller's authorisation status as a string, or an
 * empty string when ctx.v is false. On any exception it calls Errors.handleException, and the
 * caller gets null instead of a result.
 */
package com.elsarix.extension.notifications.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.notifications.NotificationsContext;
import com.elsarix.extension.notifications.utils.Errors;

public class AuthorisationStatusFunction implements FREFunction 
{

    public FREObject call( final FREContext context, final FREObject[] args ) 
	{
		FREObject result = null;
		try
		{
			NotificationsContext ctx = (NotificationsContext) context;
			
			String status = "";
			if (ctx.v)
			{
				status = ctx.controller().authorisationStatus();
			}
			
			result = FREObject.newObject( status );
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return result;
	}
}
