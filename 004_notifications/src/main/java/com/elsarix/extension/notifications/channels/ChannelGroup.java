/*
 * Holder for a channel group's id and name, both defaulting to empty strings.
 */
package com.elsarix.extension.notifications.channels;

public class ChannelGroup
{
    public String id = "";

    public String name = "";
}
