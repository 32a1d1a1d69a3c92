package com.elsarix.extension.camera.controller;

import java.util.Locale;

/**
 * A preview or capture mode: a preset name, or CUSTOM with its own size. A new mode is CUSTOM
 * until a preset name is given, so mode is never null.
 */
public class CameraMode
{
	public static final String	CUSTOM				= "custom";

	public static final String	PRESET_PHOTO		= "photo";
	public static final String	PRESET_HIGH			= "high";
	public static final String	PRESET_MEDIUM		= "medium";
	public static final String	PRESET_LOW			= "low";
	public static final String	PRESET_352x288		= "352x288";
	public static final String	PRESET_640x480		= "640x480";
	public static final String	PRESET_1280x720		= "1280x720";
	public static final String	PRESET_1920x1080	= "1920x1080";
	public static final String	PRESET_3840x2160	= "3840x2160";

	public static final String	TYPE_PICTURE		= "picture";


	public CameraMode()
	{
	}

	/**
	 * A size alone gives a CUSTOM picture mode of that size.
	 */
	public CameraMode( int width, int height )
	{
		this.width = width;
		this.height = height;
	}


	public String	mode	= CUSTOM;
	public String	type	= TYPE_PICTURE;
	public int		width	= 0;
	public int		height	= 0;


	@Override
	public String toString()
	{
		// Locale.UK keeps the numbers in plain ASCII digits whatever the device's locale, so the
		// text reads the same on every device.
		return String.format( Locale.UK, "CameraMode[%s,%s,%dx%d]", mode, type, width, height );
	}
}
