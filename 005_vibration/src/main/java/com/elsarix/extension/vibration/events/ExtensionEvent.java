/*
 * Defines the event code string for extension errors.
 */
package com.elsarix.extension.vibration.events;

public class ExtensionEvent
{

	
	public static String ERROR							= "extension:error";

	
}
