/*
 * Holds the options for one still capture. toString formats the three fields with the UK locale;
 * for example, the defaults print as CaptureImageRequest[true,true,null].
 */
package com.elsarix.extension.camera.controller;

import java.util.Locale;

public class CaptureImageRequest
{
	public CaptureImageRequest()
	{
	}

	public boolean saveToCameraRoll = true;

	public boolean waitForAdjustments = true;

	public String format;

	@Override
	public String toString()
	{
		return String.format( Locale.UK, "CaptureImageRequest[%b,%b,%s]", saveToCameraRoll, waitForAdjustments, format );
	}
}
