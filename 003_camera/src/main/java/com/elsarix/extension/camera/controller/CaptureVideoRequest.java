/*
 * Holds the options for one video recording: path, format, width, height and the camera roll flag.
 * toString prints them as path, WIDTHxHEIGHT, format and flag.
 */
package com.elsarix.extension.camera.controller;

import java.util.Locale;

public class CaptureVideoRequest
{
	public CaptureVideoRequest()
	{
	}

	public boolean saveToCameraRoll;

	public String path;
	public String format;

	public int width;
	public int height;

	@Override
	public String toString()
	{
		return String.format( Locale.UK, "CaptureVideoRequest[%s, %dx%d, %s, %b]", path, width, height, format, saveToCameraRoll );
	}
}
