package com.elsarix.extension.notifications;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Entry point the AIR runtime loads. It holds the most recently created context in a static field.
 */
public class NotificationsExtension implements FREExtension
{
	public static String 	ID = "com.elsarix.Notifications";

	/**
	 * The most recently created context. It is null before createContext and after dispose, so
	 * readers must check it.
	 */
	public static FREContext 		context;


	@Override
	public void initialize()
	{

	}

	@Override
	public FREContext createContext( String contextType )
	{
		context = new NotificationsContext();
		return context;
	}

	@Override
	public void dispose()
	{
		context = null;
	}

}
