package com.elsarix.extension.notifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 
 * Called when the application is activated; currently does nothing
 * 
 *
 */
public class ApplicationActivateFunction implements FREFunction 
{
	/**
	 * Does nothing and returns null.
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		return null;
	}
	
	
}
