package com.elsarix.extension.application.utils;

import com.adobe.fre.FREContext;
import com.elsarix.extension.application.events.ExtensionEvent;

/**
 * Reports exceptions: always to the log and, given a context, to the runtime as an
 * ExtensionEvent.ERROR with the message.
 */
public class Errors
{
	public static final String TAG = Errors.class.getSimpleName();


	/**
	 * With no context the exception is only logged, not reported to the runtime.
	 */
	public static void handleException( Exception e )
	{
		handleException( null, e );
	}


	public static void handleException( FREContext context, Exception e )
	{
		// The whole stack trace is logged, not just the message.
		Logger.d( TAG, "%s", android.util.Log.getStackTraceString( e ) );
		if (context != null)
		{
			// String.valueOf turns a null message into the text "null" rather than failing.
			context.dispatchStatusEventAsync( ExtensionEvent.ERROR, String.valueOf( e.getMessage() ) );
		}
	}

}
