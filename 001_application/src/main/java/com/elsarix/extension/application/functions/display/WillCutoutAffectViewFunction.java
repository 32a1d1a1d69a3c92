/*
 * Asks the display() helper whether the cutout will affect the view and returns the answer as a
 * boolean. The answer is false when the v flag is false, and null is returned if any step throws.
 */
package com.elsarix.extension.application.functions.display;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class WillCutoutAffectViewFunction
		implements FREFunction
{
	
	public WillCutoutAffectViewFunction()
	{}
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			boolean willCutoutAffectView = false;
			ApplicationContext exContext = (ApplicationContext) context;
			if (exContext.v)
			{
				willCutoutAffectView = exContext.display().willCutoutAffectView();
			}
			
			result = FREObject.newObject( willCutoutAffectView );
		}
		catch( Exception e )
		{
			Errors.handleException(e);
		}
		
		return result;
	}
	
	
}
