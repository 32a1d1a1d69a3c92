/*
 * Bridge function reporting whether the controller can open the device settings. It answers false
 * when ctx.v is false, and returns null if the controller call or wrapping the result throws.
 */
package com.elsarix.extension.notifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.notifications.NotificationsContext;
import com.elsarix.extension.notifications.utils.Errors;

public class CanOpenDeviceSettingsFunction implements FREFunction 
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			NotificationsContext ctx = ((NotificationsContext)context);
			boolean success = false;
			if (ctx.v)
			{
				success = ctx.controller().canOpenDeviceSettings();
			}
			result =  FREObject.newObject( success );
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		return result;	
	}
	
	
}
