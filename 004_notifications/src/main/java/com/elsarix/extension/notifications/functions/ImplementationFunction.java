/*
 * Returns NotificationsContext.IMPLEMENTATION wrapped as an FREObject, with no ctx.v check. If
 * wrapping throws FREWrongThreadException, the exception is swallowed and null is returned.
 */
package com.elsarix.extension.notifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.notifications.NotificationsContext;

public class ImplementationFunction implements FREFunction 
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			result = FREObject.newObject( NotificationsContext.IMPLEMENTATION );
		}
		catch (FREWrongThreadException e)
		{
		}
		return result;	
	}
}
