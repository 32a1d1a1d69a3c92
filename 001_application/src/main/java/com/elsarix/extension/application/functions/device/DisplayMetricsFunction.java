/*
 * Fills a DisplayMetrics from the activity's default display and returns it as a new runtime
 * Object with density, DPI and pixel size fields. On failure the error is reported with the
 * context. The returned value is null, or partly filled if a later setProperty throws.
 */
package com.elsarix.extension.application.functions.device;

import android.os.Build;
import android.util.DisplayMetrics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.utils.Errors;

public class DisplayMetricsFunction implements FREFunction
{
	public DisplayMetricsFunction()
	{
	}
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		
		try
		{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			
			// API 17+
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				// getRealMetrics reports the full display, including system decoration, and needs
				// API 17, hence the version check.
				context.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
			}
			else
			{
				// On older versions getMetrics reports only the size available to the app, so
				// height and width can be smaller.
				context.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			}
			
			result = FREObject.newObject( "Object", null );
		
			// density is a scale factor relative to 160 dpi; for example, densityDpi 480 gives
			// 3.0.
			result.setProperty("density", FREObject.newObject( displayMetrics.density ));
			result.setProperty("densityDpi",	FREObject.newObject( displayMetrics.densityDpi ));
			result.setProperty("screenHeight",	FREObject.newObject( displayMetrics.heightPixels ));
			result.setProperty("screenWidth",	FREObject.newObject( displayMetrics.widthPixels ));
			result.setProperty("xdpi",			FREObject.newObject( displayMetrics.xdpi ));
			result.setProperty("ydpi",			FREObject.newObject( displayMetrics.ydpi ));
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		
		return result;
	}
	
}
