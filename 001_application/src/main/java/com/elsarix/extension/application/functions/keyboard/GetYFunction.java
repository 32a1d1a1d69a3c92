/*
 * Returns the keyboard's y position from the context's keyboard() helper as an integer.
 */
package com.elsarix.extension.application.functions.keyboard;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class GetYFunction
    implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			// Returns -1 when the v flag is false, and null if the cast or the lookup throws.
			int y = -1;
            ApplicationContext exContext = (ApplicationContext) context;
            if( exContext.v ) {
                y  = exContext.keyboard().getKeyboardY();
            }
			result = FREObject.newObject( y );
		}
		catch( Exception e )
		{
			Errors.handleException(e);
		}
		
		return result;
	}
	
	
}
