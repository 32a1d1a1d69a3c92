package com.elsarix.core.utils;

import android.app.Activity;

/**
 * What the controllers need of an extension context: its activity and a way to send events.
 */
public interface IExtensionContext
{
    Activity getActivity();

    /**
     * code names the event and data carries its payload; both go out as plain strings.
     */
    void dispatchEvent( String code, String data );
}
