/*
 * Passes an adjust mode string to the keyboard() helper and returns whether it reported success,
 * or false when the v flag is false.
 */
package com.elsarix.extension.application.functions.keyboard;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class SetAdjustModeFunction
		implements FREFunction {
			
	@Override
	public FREObject call (FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			boolean success = false;
			ApplicationContext exContext = (ApplicationContext) context;
			if( exContext.v ) {
				
				// A missing or non-string first argument throws here; the handler is then called
				// and null is returned in place of a boolean.
				String mode = args[0].getAsString();
				success = exContext.keyboard().setAdjustMode( mode );
			}
			result = FREObject.newObject( success );
		}
		catch( Exception e )
		{
			Errors.handleException( e );
		}
		
		return result;
	}
}
