/*
 * Returns the default Java locale's language and country codes as properties of a new runtime
 * Object. Either code can be an empty string when the locale does not define it. Failures leave
 * the result null or partly filled.
 */
package com.elsarix.extension.application.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.utils.Errors;

import java.util.Locale;

public class LocaleFunction implements FREFunction
{

	public LocaleFunction()
	{
	}
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		
		try
		{
			result = FREObject.newObject( "Object", null);
			
			result.setProperty("language",			FREObject.newObject( Locale.getDefault().getLanguage() ));
			result.setProperty("country",			FREObject.newObject( Locale.getDefault().getCountry() ));
		}
		catch (Exception e)
		{
			Errors.handleException(e);
		}
		
		return result;
	}
	
}
