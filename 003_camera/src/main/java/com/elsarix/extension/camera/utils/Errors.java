package com.elsarix.extension.camera.utils;

import com.adobe.fre.FREContext;

/**
 * Reports exceptions: always to the log and, given a context, to the runtime as an
 * "extension:error" event with the message.
 */
public class Errors
{
	public static final String TAG = Errors.class.getSimpleName();

	public static final String ERROR = "extension:error";


	/**
	 * Log only: with no context no event is sent.
	 */
	public static void handleException( Exception e )
	{
		handleException( null, e );
	}


	public static void handleException( FREContext context, Exception e )
	{
		Logger.d( TAG, "%s", android.util.Log.getStackTraceString( e ) );
		if (context != null)
		{
			// String.valueOf turns a null message into "null", so the event always has text.
			context.dispatchStatusEventAsync( ERROR, String.valueOf( e.getMessage() ) );
		}
	}

}
