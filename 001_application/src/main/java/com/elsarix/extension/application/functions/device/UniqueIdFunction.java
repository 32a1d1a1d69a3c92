/*
 * Reads Settings.Secure.ANDROID_ID through the activity's content resolver, returns it as a
 * runtime string and logs each call. Exceptions, such as a missing activity, are reported with the
 * context and null is returned.
 */
package com.elsarix.extension.application.functions.device;

import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.utils.Errors;
import com.elsarix.extension.application.utils.Logger;

public class UniqueIdFunction implements FREFunction
{
	public static final String TAG = UniqueIdFunction.class.getSimpleName();

	public UniqueIdFunction()
	{
	}
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
        Logger.d( TAG, "call()" );
        FREObject result = null;

		try
		{
			// Settings.Secure.getString returns null when the setting is absent, and that null is
			// passed straight to FREObject.newObject.
			String uniqueId = Settings.Secure.getString( context.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			result = FREObject.newObject( uniqueId );
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}

		return result;
	}
	
}
