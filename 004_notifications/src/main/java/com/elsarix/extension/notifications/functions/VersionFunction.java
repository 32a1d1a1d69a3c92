/*
 * Returns NotificationsContext.VERSION as an FREObject regardless of ctx.v. A
 * FREWrongThreadException during wrapping is swallowed, and the caller then receives null.
 */
package com.elsarix.extension.notifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.notifications.NotificationsContext;

public class VersionFunction implements FREFunction 
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			result = FREObject.newObject( NotificationsContext.VERSION );
		}
		catch (FREWrongThreadException e)
		{
		}
		return result;	
	}
}
