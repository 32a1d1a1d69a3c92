/*
 * Event type string for extension errors; the field is public and not final.
 */
package com.elsarix.extension.application.events;

public class ExtensionEvent
{
    public static String       ERROR       = "extension:error";

}
