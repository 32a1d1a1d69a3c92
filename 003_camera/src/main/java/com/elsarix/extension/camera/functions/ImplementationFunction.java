/*
 * Native function that returns CameraContext.IMPLEMENTATION to the ActionScript caller without
 * reading its arguments. Any exception is passed to Errors.handleException and null is returned
 * instead.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.utils.Errors;

public class ImplementationFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] passedArgs )
	{

		FREObject result = null;
		try
		{
			result = FREObject.newObject( CameraContext.IMPLEMENTATION );
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		
		return result;
	}

}
