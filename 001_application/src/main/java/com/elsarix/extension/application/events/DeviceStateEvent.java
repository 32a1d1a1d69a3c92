/*
 * Event type strings for changes to the device's idle mode and power save mode.
 */
package com.elsarix.extension.application.events;

public class DeviceStateEvent
{
    public static final String IDLE_MODE_CHANGED        = "application:device:idlemode:changed";
    public static final String POWER_SAVE_MODE_CHANGED  = "application:device:powersavemode:changed";
}
