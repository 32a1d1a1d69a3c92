/*
 * Native-extension function that reports whether the controller holds authorisation, answering
 * false without asking the controller when ctx.v is false. The answer is wrapped as a boolean
 * FREObject; on any exception Errors.handleException is called and null is returned.
 */
package com.elsarix.extension.notifications.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.notifications.NotificationsContext;
import com.elsarix.extension.notifications.utils.Errors;

public class HasAuthorisationFunction implements FREFunction 
{

    public FREObject call( final FREContext context, final FREObject[] args ) 
	{
		FREObject result = null;
		try
		{
			NotificationsContext ctx = (NotificationsContext) context;
			
			boolean hasAuthorisation = false;
			if (ctx.v)
			{
				hasAuthorisation = ctx.controller().hasAuthorisation();
			}
			
			result = FREObject.newObject( hasAuthorisation );
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return result;
	}
}
