package com.elsarix.extension.bluetoothle.utils;

import com.adobe.fre.FREContext;

/**
 * Reports exceptions to the log. This extension has no error event, so a context passed in is
 * not told.
 */
public class Errors
{
	public static final String TAG = Errors.class.getSimpleName();


	public static void handleException( Exception e )
	{
		handleException( null, e );
	}


	/**
	 * The context is ignored; everything goes to the debug log.
	 */
	public static void handleException( FREContext context, Exception e )
	{
		Logger.d( TAG, "%s", android.util.Log.getStackTraceString( e ) );
	}

}
