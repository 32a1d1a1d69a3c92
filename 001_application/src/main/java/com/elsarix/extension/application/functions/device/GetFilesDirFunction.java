/*
 * Returns the absolute path of the activity's private files directory as a runtime string. When
 * ctx.v is false it returns an empty string instead. Any failure, including the cast to
 * ApplicationContext, is reported with the context and yields null.
 */
package com.elsarix.extension.application.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class GetFilesDirFunction implements FREFunction
{
	
	public GetFilesDirFunction()
	{
	}
	

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;

		try
		{
			ApplicationContext ctx = (ApplicationContext)context;
			String path = "";
			if (ctx.v)
			{
				path = context.getActivity().getFilesDir().getAbsolutePath();
			}
			result = FREObject.newObject( path );
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}

		return result;
	}
	
}
