package com.elsarix.extension.notifications.events;

/**
 * 
 * Events from the extension
 *
 */
public class ExtensionEvent
{
	/**
	 * Event name for errors raised by the extension itself rather than by a notification.
	 */
	public static String ERROR			= "extension:error";
	
}
