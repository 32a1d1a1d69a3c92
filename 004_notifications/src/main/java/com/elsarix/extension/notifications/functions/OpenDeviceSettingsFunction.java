/*
 * Bridge function that asks the controller to open the device settings when ctx.v is true and
 * returns the boolean outcome. It returns false when the call is skipped, and null if anything
 * throws.
 */
package com.elsarix.extension.notifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.notifications.NotificationsContext;
import com.elsarix.extension.notifications.utils.Errors;

public class OpenDeviceSettingsFunction implements FREFunction 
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
				success = ctx.controller().openDeviceSettings();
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
