package com.elsarix.extension.camera.controller.legacy;

import android.hardware.Camera;
import android.os.Build;

/** 
 * Generic helper methods used throughout the system code.
 */
public class CameraHelper
{
	
	/**
	 * Converts the extension focus mode into the Android camera focus mode
	 * @return	The string constant for the focus mode  
	 */
	@SuppressWarnings("deprecation")
	public static String GetFocusModeFromMode( String focusMode )
	{
		// Unrecognised values fall back to continuous video focus. So does focus:mode:continuous
		// below API 14. A null argument throws.
		String focusModeToGet = focusMode;
		
		if (focusMode.equals("focus:mode:locked"))
			focusModeToGet = Camera.Parameters.FOCUS_MODE_FIXED;
		else if (focusMode.equals("focus:mode:auto"))
			focusModeToGet = Camera.Parameters.FOCUS_MODE_AUTO;
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && focusMode.equals("focus:mode:continuous"))
			focusModeToGet = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
		else
			focusModeToGet = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
			
		return focusModeToGet;
	}
	
	
	/**
	 * Gets the white balance mode from a string
	 * @param 	whiteBalanceMode		The white balance mode to set
	 * @return	The white balance mode		
	 */
	public static String GetWhiteBalanceModeFromMode( String whiteBalanceMode )
	{
		String whiteBalanceModeToSet = "";
		// The locked value is returned unchanged so callers can recognise it. Auto and continuous
		// both map to WHITE_BALANCE_AUTO.
		if (whiteBalanceMode.equals( "white:balance:mode:locked" ))
			whiteBalanceModeToSet = whiteBalanceMode;
		else if (whiteBalanceMode.equals( "white:balance:mode:auto" ))
			whiteBalanceModeToSet = Camera.Parameters.WHITE_BALANCE_AUTO;
		else if (whiteBalanceMode.equals( "white:balance:mode:continuous" ))
			whiteBalanceModeToSet = Camera.Parameters.WHITE_BALANCE_AUTO;
		
		return whiteBalanceModeToSet;
	}
	
	/**
	 * Gets the exposure mode from a string
	 * @param 	exposureMode		The exposure mode to set
	 * @return	The exposure mode
	 */
	public static String GetExposureModeFromMode( String exposureMode )
	{
		// Exposure modes pass through unchanged, and callers compare the extension strings
		// directly.
		return exposureMode;
	}
}
