/*
 * Holds the mode names that setDisplayMode accepts and maps a system UI visibility value back to
 * one of the three navigation names.
 */
package com.elsarix.extension.application.controller;

import android.view.View;

public class ApplicationDisplayModes
{

	public static String NORMAL = "normal";
	public static String FULLSCREEN = "fullscreen";
	public static String FULLSCREEN_WITH_STATUSBAR = "fullscreenStatusBar";
	public static String IMMERSIVE = "immersive";
	public static String UI_NAVIGATION_HIDE = "ui:navigation:hide";
	public static String UI_NAVIGATION_LOW_PROFILE = "ui:navigation:lowprofile";
	public static String UI_NAVIGATION_VISIBLE = "ui:navigation:visible";






    /**
     * Matches the whole value, not single bits: 0 maps to the visible name, while low profile
     * combined with hidden navigation gives "unknown".
     */
    public static String visibilityToString( int visibility )
    {
    	String visibilityString = "unknown";
    	switch( visibility )
    	{
			case View.SYSTEM_UI_FLAG_VISIBLE:
				visibilityString = UI_NAVIGATION_VISIBLE;
				break;
			case View.SYSTEM_UI_FLAG_LOW_PROFILE:
				visibilityString = UI_NAVIGATION_LOW_PROFILE;
				break;
			case View.SYSTEM_UI_FLAG_HIDE_NAVIGATION:
				visibilityString = UI_NAVIGATION_HIDE;
				break;
    	}
    	return visibilityString;
    }
    
    
    
    
    
}
