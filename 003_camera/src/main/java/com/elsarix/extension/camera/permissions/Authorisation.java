/*
 * Checks and requests Android runtime permissions for the extension's activity. Checks go straight
 * to the platform, while requests are delegated to AuthorisationActivity. That activity is handed
 * the shared extension context through a static field and later reports the outcome as an event,
 * so requestPermissions itself never carries the result.
 */
package com.elsarix.extension.camera.permissions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.utils.Logger;

public class Authorisation
{
    public Authorisation( IExtensionContext extensionContext )
    {
        _extContext = extensionContext;
    }

    public boolean hasPermissions( String[] permissions )
    {
        Logger.d(TAG, "hasPermissions()");

        boolean hasPermissions = true;
        // Every permission is checked and logged even after one fails, and an empty array yields
        // true.
        for( int i=0; i<permissions.length; i++ )
        {
            if (! hasPermission(permissions[i]) )
            {
                hasPermissions = false;
            }
        }
        return hasPermissions;
    }

    public boolean hasPermission( String permission )
    {
        boolean result = true;

        // From API 23 the runtime-permission check is used. Older versions fall back to the
        // activity's checkCallingOrSelfPermission, where install-time grants apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int response = ContextCompat.checkSelfPermission(_extContext.getActivity(), permission);
            if (response != PackageManager.PERMISSION_GRANTED)
            {
                result = false;
            }
        }
        else
        {
            int response = _extContext.getActivity().checkCallingOrSelfPermission(permission);
            if (response != PackageManager.PERMISSION_GRANTED)
            {
                result = false;
            }
        }

        Logger.d(TAG, "hasPermission( %s )=%s", permission, result ? "true" : "false");
        return result;
    }

    public boolean requestPermissions( String[] permissions, String permissionType )
    {
        Logger.d(TAG, "requestPermissions()");

        // Below API 23 nothing is started, yet true is still returned. The boolean only says the
        // call ran, not that anything was granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Set before startActivity because the new activity reads this static field to
            // dispatch its result event.
            AuthorisationActivity.extContext = _extContext;
            Intent i = new Intent(_extContext.getActivity(),AuthorisationActivity.class);
            i.putExtra(AuthorisationActivity.EXTRA_PERMISSIONS, permissions);
            i.putExtra(AuthorisationActivity.EXTRA_AUTHTYPE, permissionType);
            _extContext.getActivity().startActivity(i);
        }
        return true;
    }

    public boolean shouldExplainPermissions( String[] permissions )
    {
        Logger.d(TAG, "shouldExplainPermissions()");

        // True if at least one permission needs a rationale. Every entry is still evaluated, and
        // an empty array gives false.
        boolean shouldRequest = false;
        for( int i=0; i<permissions.length; i++ )
        {
            if (shouldExplainPermission(permissions[i]))
            {
                shouldRequest = true;
            }
        }
        return shouldRequest;
    }

    public boolean shouldExplainPermission( String permission )
    {
        Logger.d(TAG, "shouldExplainPermission( %s )", permission);

        return ActivityCompat.shouldShowRequestPermissionRationale(_extContext.getActivity(), permission);
    }


    ////////////////////////////////////////////////////////////
    //	VARIABLES
    //
    private IExtensionContext _extContext;


    ////////////////////////////////////////////////////////////
    //	CONSTANTS
    //
    private static final String TAG             = Authorisation.class.getSimpleName();

}
