/*
 * Event type strings for the soft keyboard activating, activated and deactivated; their payload is
 * always an empty JSON object.
 */
package com.elsarix.extension.application.events;

public class SoftKeyboardEvent
{
    public static final String SOFT_KEYBOARD_ACTIVATE = "softKeyboardActivate";

    public static final String SOFT_KEYBOARD_DEACTIVATE = "softKeyboardDeactivate";

    public static final String SOFT_KEYBOARD_ACTIVATING = "softKeyboardActivating";


    public static String formatForEvent()
    {
        return "{}";
    }

}
