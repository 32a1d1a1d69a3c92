/*
 * Stores the notification extension's settings in the app's default SharedPreferences through one
 * lazily created shared instance, which callers get from getState and then read or write under the
 * key constants below. Writes use apply, so the in-memory value changes at once and the disk write
 * happens later, and reads fall back to false or an empty string when a key has never been stored.
 */
package com.elsarix.extension.notifications.notifications.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PersistentState
{
    public static final String TOKEN                                                    = "__dtn_ps_token";
    public static final String SENT_TOKEN_TO_SERVER                                     = "__dtn_sentTokenToServer";
    public static final String SERVICE_TOKEN                                            = "__dtn_ps_service_token";
    public static final String APPLICATION_ACTIVE                                       = "__dtn_ps_application_state";
    public static final String SERVICE_TYPE                                             = "__dtn_ps_service_type";
    public static final String SERVICE_ID                                               = "__dtn_ps_service_id";
    public static final String SERVICE_KEY                                              = "__dtn_ps_service_key";
    public static final String SERVICE_NOTIFY_WHEN_ACTIVE                               = "__dtn_ps_service_notify_when_active";
    public static final String SERVICE_CATEGORIES                                       = "__dtn_ps_service_categories";
    



    public static PersistentState getState( Context context )
    {
        // Only the first call uses its context; later calls return the same instance and ignore
        // the context they pass.
        if (_instance == null)
        {
            _instance = new PersistentState( context );
        }
        return _instance;
    }
    private static PersistentState _instance;




    private PersistentState( Context context )
    {
        // The application context is used so the long-lived instance keeps no reference to a
        // short-lived caller context such as an Activity.
        _sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context.getApplicationContext() );
    }


    public void putBoolean(final String key, final boolean value)
    {
        // Each put opens its own editor for a single key, so several values written in a row are
        // separate edits.
        _sharedPreferences.edit().putBoolean( key, value ).apply();
    }
    public void putString(final String key, final String value)
    {
        _sharedPreferences.edit().putString( key, value ).apply();
    }


    public boolean getBoolean(final String key)
    {
        // A key that was never written reads as false, the same as a stored false.
        return _sharedPreferences.getBoolean( key, false );
    }
    public String getString(final String key)
    {
        // A missing key gives an empty string, not null.
        return _sharedPreferences.getString( key, "" );
    }



    private SharedPreferences _sharedPreferences = null;


}
