/*
 * Plain mutable holder for one notification channel's settings, filled field by field. Badge,
 * lights and vibration default to enabled until they are overwritten.
 */
package com.elsarix.extension.notifications.channels;

public class Channel
{
    public String id;
    
    public String name;

    public String description;

    public String groupId;
    
    /**
     * Channel importance
     */
    public int importance;
    
    public boolean enableBadge = true;

    public boolean enableLights = true;
    
    public boolean enableVibration = true;

    public String sound;
}
