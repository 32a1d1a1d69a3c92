package com.elsarix.extension.application.events;

public class ApplicationEvents
{
    /**
     * Dispatched when the system UI visibility changes, with the visibility's name as data.
     */
    public static final String UI_NAVIGATION_CHANGED = "ui:navigation:changed";

}
