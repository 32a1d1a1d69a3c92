/*
 * Describes the platform as a runtime Object: fixed name and type strings, the release string from
 * Build.VERSION.RELEASE and the integer API level from Build.VERSION.SDK_INT. Failures are
 * reported with the context and leave the result null or partly filled.
 */
package com.elsarix.extension.application.functions.device;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.utils.Errors;

public class OperatingSystemFunction implements FREFunction
{
	public static final String TAG = OperatingSystemFunction.class.getSimpleName();

	public OperatingSystemFunction()
	{
	}
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;

		try
		{
			result = FREObject.newObject( "Object", null );

			result.setProperty("name",				FREObject.newObject( "Android" ));
			result.setProperty("type",				FREObject.newObject( "android" ));
			result.setProperty("version",			FREObject.newObject( android.os.Build.VERSION.RELEASE ));
			// api_level is a number such as 23, while version is a display string, so callers
			// should compare versions using api_level.
			result.setProperty("api_level",			FREObject.newObject( android.os.Build.VERSION.SDK_INT ));
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}

		return result;
	}
	
}
