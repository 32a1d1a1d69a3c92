/*
 * Wraps the host activity's default SharedPreferences with typed getters and setters. The
 * controller registers itself as change listener, so each change is forwarded as a
 * settings:changed event carrying the key. The constructor also seeds default values from the
 * xml/settings resource. openSettingsScreen launches SettingsActivity only when that resource
 * exists and the activity resolves. After dispose, the caught null access makes getters return
 * their defaults and setters return false.
 */
package com.elsarix.extension.application.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.core.utils.LogUtil;
import com.elsarix.core.utils.Resources;
import com.elsarix.extension.application.ApplicationExtension;
import com.elsarix.extension.application.events.SettingsEvent;
import com.elsarix.extension.application.utils.Errors;

import java.util.List;

public class SettingsController
    implements SharedPreferences.OnSharedPreferenceChangeListener
{

    private IExtensionContext _extContext;

    /**
     * The default preferences are the store a PreferenceActivity screen writes to, so edits made
     * on SettingsActivity also reach onSharedPreferenceChanged here.
     */
    private SharedPreferences _preferences;



    private static final String TAG = SettingsController.class.getSimpleName();


    public SettingsController( IExtensionContext extensionContext )
    {
        this._extContext = extensionContext;
        this._preferences = PreferenceManager.getDefaultSharedPreferences( _extContext.getActivity() );
        // SharedPreferences keeps listeners in a weak map, so change events only fire while
        // something still holds a reference to this controller.
        this._preferences.registerOnSharedPreferenceChangeListener( this );

        int preferences = Resources.getResourceIdByName( _extContext.getActivity().getPackageName(), "xml", "settings" );
        if (preferences > 0)
        {
            // With readAgain false, the XML defaults are applied only on the first run, so later
            // constructions never overwrite values that were changed.
            PreferenceManager.setDefaultValues( _extContext.getActivity(), preferences, false );
        }

    }


    public void dispose()
    {
        // The null check makes a second dispose a no-op.
        if( _extContext != null )
        {
            _preferences.unregisterOnSharedPreferenceChangeListener( this );
            _preferences = null;
            _extContext = null;
        }
    }


    public boolean isSupported()
    {
        LogUtil.d( ApplicationExtension.ID, TAG, "isSupported()" );
        try
        {
            int preferences = Resources.getResourceIdByName( _extContext.getActivity().getPackageName(), "xml", "settings" );

            Intent intent = new Intent( _extContext.getActivity(), SettingsActivity.class );

            List<ResolveInfo>   resolveInfos    =   _extContext.getActivity().getPackageManager().queryIntentActivities( intent, 0 );


            LogUtil.d( ApplicationExtension.ID, TAG, "preferences = %d", preferences );
            LogUtil.d( ApplicationExtension.ID, TAG, "intents size = %d", resolveInfos.size() );

            // The activity must resolve from the manifest and the settings resource must exist. An
            // exception is reported and counts as unsupported.
            if ((resolveInfos.size() > 0) && (preferences != 0))
            {
                return true;
            }

        }
        catch (Exception e)
        {
            Errors.handleException( ApplicationExtension.context, e );
        }
        return false;
    }


    public boolean openSettingsScreen()
    {
        LogUtil.d( ApplicationExtension.ID, TAG, "openSettingsScreen()" );

        if (isSupported())
        {
            try
            {
                Intent intent = new Intent( _extContext.getActivity(), SettingsActivity.class );
                // The result returns to the host activity under SettingsActivity.REQUEST_CODE;
                // true means the screen was launched, not that any setting changed.
                _extContext.getActivity().startActivityForResult( intent, SettingsActivity.REQUEST_CODE );
                return true;
            }
            catch (Exception e)
            {
                Errors.handleException( ApplicationExtension.context, e );
            }
        }
        return false;
    }



    ////////////////////////////////////////////////////////////////////////
    ////	PREFERENCES
    ////////////////////////////////////////////////////////////////////////

    public boolean setBoolean( String key, boolean value )
    {
        try
        {
            SharedPreferences.Editor editor = _preferences.edit();
            editor.putBoolean( key, value );
            // apply writes to disk asynchronously, so true means the edit was queued; a later disk
            // failure is not reported.
            editor.apply();
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }


    public boolean getBoolean( String key )
    {
        try
        {
            // A missing key gives false. A key stored with another type throws ClassCastException,
            // which is swallowed and also yields false.
            return _preferences.getBoolean( key, false );
        }
        catch (Exception e)
        {
        }
        return false;
    }


    public boolean setString( String key, String value )
    {
        try
        {
            SharedPreferences.Editor editor = _preferences.edit();
            // A null value removes the key, so getString then returns the empty-string default.
            if( value == null )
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
        catch (Exception e)
        {
        }
        return false;
    }


    public String getString( String key )
    {
        try
        {
            return _preferences.getString( key, "" );
        }
        catch (Exception e)
        {
        }
        return "";
    }


    public boolean setNumber( String key, double value )
    {
        try
        {
            SharedPreferences.Editor editor = _preferences.edit();
            // Stored as a float, so precision drops: 0.1 reads back as about 0.10000000149, and
            // doubles beyond float range become infinity.
            editor.putFloat( key, (float)value );
            editor.apply();
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }


    public double getNumber( String key )
    {
        try
        {
            // A missing or wrongly typed key reads as 0.0, the same as a stored zero.
            return _preferences.getFloat( key, 0.0f );
        }
        catch (Exception e)
        {
        }
        return 0.0;
    }


    public boolean setInt( String key, int value )
    {
        try
        {
            SharedPreferences.Editor editor = _preferences.edit();
            editor.putInt( key, value );
            editor.apply();
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }


    public int getInt( String key )
    {
        try
        {
            // A missing or wrongly typed key reads as 0, the same as a stored zero.
            return _preferences.getInt( key, 0 );
        }
        catch (Exception e)
        {
        }
        return 0;
    }


    public boolean setObject( String key, String jsonObject )
    {
        try
        {
            SharedPreferences.Editor editor = _preferences.edit();
            // The JSON text is stored as given, without parsing; getObject returns it unchanged,
            // or {} when the key is absent.
            editor.putString( key, jsonObject );
            editor.apply();
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }


    public String getObject( String key )
    {
        try
        {
            return _preferences.getString( key, "{}" );
        }
        catch (Exception e)
        {
        }
        return "{}";
    }


    @Override
    public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
    {
        LogUtil.d( ApplicationExtension.ID, TAG, "onSharedPreferenceChanged( ..., %s )", key );
        // The payload is built from the key alone, so receivers must call a getter to read the new
        // value.
        _extContext.dispatchEvent( "settings:changed", SettingsEvent.formatForEvent( key ) );
    }
}
