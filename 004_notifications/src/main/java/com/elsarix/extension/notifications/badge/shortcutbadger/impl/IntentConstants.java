package com.elsarix.extension.notifications.badge.shortcutbadger.impl;

/**
 * 
 * 	Contains Intent constants
 * 
 *
 */
public interface IntentConstants
{
	// Default intent action for badge count.
	String DEFAULT_INTENT_ACTION                     = "android.intent.action.BADGE_COUNT_UPDATE";

	// Intent action for badge count Android "O" and above Devices.
	String DEFAULT_OREO_INTENT_ACTION                = "com.elsarix.extension.notifications.badge.shortcutbadger.BADGE_COUNT_UPDATE";
}
