/*
 * AIR entry point: createContext builds a fresh ApplicationContext and stores it in the static
 * field, replacing any earlier one; dispose clears that reference.
 */
package com.elsarix.extension.application;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ApplicationExtension implements FREExtension
{
	public static String ID = "com.elsarix.Application";

	public static ApplicationContext context;

	@Override
	public void initialize()
	{
	}


	@Override
	public FREContext createContext(String contextType)
	{
		context = new ApplicationContext();
		return context;
	}


	@Override
	public void dispose()
	{
		context = null;
	}
	
}
