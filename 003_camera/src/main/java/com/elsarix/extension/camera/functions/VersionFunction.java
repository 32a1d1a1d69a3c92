/*
 * Native function that returns CameraContext.VERSION to the ActionScript caller, ignoring its
 * arguments.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.utils.Errors;

public class VersionFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] passedArgs )
	{

		FREObject result = null;
		try
		{
			result = FREObject.newObject( CameraContext.VERSION );
		}
		catch (FREWrongThreadException e)
		{
			// Only a wrong-thread failure is caught here; it is reported through
			// Errors.handleException and null is returned.
			Errors.handleException( context, e );
		}
		
		return result;
	}

}
