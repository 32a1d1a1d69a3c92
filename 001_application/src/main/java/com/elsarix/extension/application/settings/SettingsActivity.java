/*
 * Preference screen built from the app's xml/settings resource, which is looked up by name at run
 * time. If no such resource exists, it logs and shows an empty screen. Any exception goes to
 * Errors.handleException.
 */
package com.elsarix.extension.application.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.elsarix.core.utils.LogUtil;
import com.elsarix.core.utils.Resources;
import com.elsarix.extension.application.ApplicationExtension;
import com.elsarix.extension.application.utils.Errors;

public class SettingsActivity    extends PreferenceActivity
{
    public static final String TAG = SettingsActivity.class.getSimpleName();
    
    
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        try
        {
            Resources.listResources( getPackageName() );
            int preferences = Resources.getResourceIdByName( getPackageName(), "xml", "settings" );

            // A zero id is treated as no settings resource.
            if (preferences != 0)
            {
                addPreferencesFromResource( preferences );
            }
            else
            {
                LogUtil.d( ApplicationExtension.ID, TAG, "No settings definitions found" );
            }
        }
        catch (Exception e)
        {
            Errors.handleException( ApplicationExtension.context, e );
        }
    }
    
    
    
    @Override
    public void onStop()
    {
        super.onStop();
    }


    /**
     * Request code that SettingsController uses when it starts this activity for a result.
     */
    public static final int REQUEST_CODE = 43523;
    

}
