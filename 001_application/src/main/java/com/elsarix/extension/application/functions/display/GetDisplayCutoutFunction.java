/*
 * Reports the display's safe-area insets to the caller as a JSON string. The call casts the
 * context, asks its display() helper for the cutout, and copies the four safe insets into a
 * JSONObject under the keys top, left, right and bottom. When the v flag is false or no cutout is
 * returned, the object stays empty and the string returned is "{}".
 */
package com.elsarix.extension.application.functions.display;

import android.view.DisplayCutout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

import org.json.JSONObject;

public class GetDisplayCutoutFunction
		implements FREFunction
{
	
	public GetDisplayCutoutFunction()
	{}
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		// Stays null if any step throws, so on failure the caller receives null instead of a JSON
		// string.
		FREObject result = null;
		DisplayCutout displayCutout = null;
		try
		{
			ApplicationContext exContext = (ApplicationContext) context;
			
			JSONObject safeAreaObject = new JSONObject();
			if (exContext.v)
			{
				displayCutout = exContext.display().getDisplayCutout();
				if (displayCutout != null) {
					safeAreaObject.put("top", displayCutout.getSafeInsetTop());
					safeAreaObject.put("left", displayCutout.getSafeInsetLeft());
					safeAreaObject.put("right", displayCutout.getSafeInsetRight());
					safeAreaObject.put("bottom", displayCutout.getSafeInsetBottom());
				}
			}
			
			result = FREObject.newObject( safeAreaObject.toString() );
		}
		catch( Exception e )
		{
			Errors.handleException(e);
		}
		
		return result;
	}
	
	
}
