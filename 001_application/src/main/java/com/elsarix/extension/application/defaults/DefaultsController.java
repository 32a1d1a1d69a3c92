/*
 * Stores key/value settings in a private SharedPreferences file and reports every change as a
 * "defaults:changed" event carrying the changed key. Setters write with apply() and always return
 * true, while save and remove use commit() and return whether the write succeeded. dispose
 * unregisters the listener and drops the preferences, after which no other method may be called.
 */
package com.elsarix.extension.application.defaults;

import android.content.Context;
import android.content.SharedPreferences;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.application.events.DefaultsEvent;
import com.elsarix.extension.application.utils.Logger;

public class DefaultsController
        implements SharedPreferences.OnSharedPreferenceChangeListener
{

    public static final String TAG = DefaultsController.class.getSimpleName();

    public static final String PREFS_NAME = "dt_application_defaults";


    ////////////////////////////////////////////////////////////////////////////
    // LIFECYCLE
    //


    public DefaultsController( IExtensionContext extensionContext )
    {
        _extContext = extensionContext;
        _preferences = _extContext.getActivity().getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
        // SharedPreferences holds change listeners only weakly, so this controller must stay
        // referenced elsewhere to keep receiving changes.
        _preferences.registerOnSharedPreferenceChangeListener( this );
    }


    public void dispose()
    {
		_preferences.unregisterOnSharedPreferenceChangeListener( this );
        // Every later call would throw a NullPointerException on this field.
        _preferences = null;
    }


    private IExtensionContext   _extContext;
    private SharedPreferences	_preferences;


    ////////////////////////////////////////////////////////////////////////////
    // API
    //


    public boolean save()
    {
        // Commits an editor with no changes; commit() writes synchronously and returns whether the
        // write succeeded.
        return _preferences.edit().commit();
    }


    public boolean remove( String key )
    {
        SharedPreferences.Editor editor = _preferences.edit();
        editor.remove( key );
        // Uses commit(), so the result reflects the actual write, unlike the setters.
        return editor.commit();
    }


    public boolean setBoolean( String key, boolean value )
    {
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putBoolean( key, value );
        // apply() writes in the background, so the returned true says nothing about whether the
        // write succeeded.
        editor.apply();
        return true;
    }


    public boolean getBoolean( String key )
    {
        return _preferences.getBoolean( key, false );
    }


    public boolean setString( String key, String value )
    {
        SharedPreferences.Editor editor = _preferences.edit();
        // A null value removes the key, so a later getString returns the default "".
        if (value == null)
        {
            editor.remove( key );
        }
        else
        {
            editor.putString( key, value );
        }
        editor.apply();
        return true;
    }


    public String getString( String key )
    {
        return _preferences.getString( key, "" );
    }


    public boolean setNumber( String key, double value )
    {
        SharedPreferences.Editor editor = _preferences.edit();
        // The double is narrowed to float, so large or precise values change: 16777217 is stored
        // as 16777216.
        editor.putFloat( key, (float) value );
        editor.apply();
        return true;
    }


    public double getNumber( String key )
    {
        return _preferences.getFloat( key, 0.0f );
    }


    public boolean setInt( String key, int value )
    {
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putInt( key, value );
        editor.apply();
        return true;
    }


    public int getInt( String key )
    {
        // Reading a key stored under another type, for example with getInt after setNumber, throws
        // a ClassCastException.
        return _preferences.getInt( key, 0 );
    }


    public boolean setObject( String key, String jsonObject )
    {
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putString( key, jsonObject );
        editor.apply();
        return true;
    }


    public String getObject( String key )
    {
        // A missing key yields "{}", an empty JSON object.
        return _preferences.getString( key, "{}" );
    }


    ////////////////////////////////////////////////////////////////////////////
    // SHAREDPREFERENCES
    //


    @Override
    public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
    {
        Logger.d( TAG, "onSharedPreferenceChanged( ..., %s )", key );
        // Also fires for removals made through remove and setString with null.
        _extContext.dispatchEvent( "defaults:changed", DefaultsEvent.formatForEvent( key ) );
    }


}
