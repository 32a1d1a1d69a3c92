/*
 * Acts as the extension entry point. Each createContext call ignores contextType, makes a new
 * CameraContext and stores it in the static context field, replacing any earlier one. dispose
 * forwards to that most recent context.
 */
package com.elsarix.extension.camera;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class CameraExtension
        implements FREExtension
{
	public static String ID = "com.elsarix.Camera";

	public static CameraContext context = null;


	public CameraExtension()
	{
	}

	@Override
	public void initialize()
	{
	}

	@Override
	public FREContext createContext( String contextType )
	{
		context = new CameraContext();
		return context;
	}

	@Override
	public void dispose()
	{
		context.dispose();
	}

}
