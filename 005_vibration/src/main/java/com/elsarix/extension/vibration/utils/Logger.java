/*
 * Wraps LogUtil's debug and info calls so that each message carries the vibration extension's ID,
 * and callers pass only a tag, a message and optional arguments.
 */
package com.elsarix.extension.vibration.utils;

import com.elsarix.core.utils.LogUtil;
import com.elsarix.extension.vibration.VibrationExtension;

public class Logger
{
	// @formatter:off
	public Logger() { }
	// @formatter:on

	
	///////////////////////////////////////////////////////////
	// Logging functions:
	//
	
	public static void d( String TAG, String message, Object ... args )
	{
		// The extension ID goes first, before the caller's tag.
		LogUtil.d( VibrationExtension.ID, TAG, message, args );
	}
	
	
	public static void i( String TAG, String message, Object ... args )
	{
		LogUtil.i( VibrationExtension.ID, TAG, message, args );
	}

}
