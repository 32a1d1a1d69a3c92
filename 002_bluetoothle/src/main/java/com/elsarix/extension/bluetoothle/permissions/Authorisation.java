/*
 * Checks, requests and explains Android runtime permissions through the activity held in a static
 * extension context. The constructor stores that context in a shared static field, so it must run
 * before any instance check or request. AuthorisationActivity reads the same field to report
 * results. Permission lists can be built from the required permissions plus those optional ones
 * the app manifest declares. Requesting starts AuthorisationActivity, whose outcome arrives later
 * as an event rather than as a return value.
 */
package com.elsarix.extension.bluetoothle.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.bluetoothle.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Authorisation
{
    /**
     * Shared with AuthorisationActivity; it stays null until an instance is constructed, and each
     * new instance replaces it.
     */
    public static IExtensionContext extContext   = null;



    public Authorisation(IExtensionContext extensionContext)
    {
        extContext = extensionContext;
    }



    public static String[] filterOptionalPermissionsFromManifest (
            Context context,
            List<String> required,
            List<String> optional )
    {
        // Starts from a copy of the required list, so the result holds every required permission.
        // Example: required [A], optional [B, C], manifest requests B gives [A, B]; an optional
        // entry listed twice is added twice.
        ArrayList<String> perms = new ArrayList<String>(required);

        // Any failure, such as a missing package or a manifest with no requested permissions, is
        // only printed, and whatever was gathered so far is returned.
        try
        {
            if (optional != null &&
                optional.size() > 0)
            {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                for (String optionalPermission : optional)
                {
                    for (int i=0; i<pi.requestedPermissions.length; i++)
                    {
                        if ( optionalPermission.equals( pi.requestedPermissions[i] ) )
                        {
                            perms.add( optionalPermission );
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return Arrays.copyOf( perms.toArray(), perms.size(), String[].class );
    }



    //
    //
    // AUTHORISATION FUNCTIONS
    //
    //

    public boolean hasPermissions( final String[] permissions )
    {
        Logger.d( TAG, "hasPermissions()" );
        boolean hasPermissions = true;

        // Checks every entry without stopping early, so each one is logged; an empty array yields
        // true.
        for (int i=0; i<permissions.length; i++) {
            if (!hasPermission( permissions[i] )) {
                hasPermissions = false;
            }
        }

        return hasPermissions;
    }



    public boolean hasPermission( final String permission )
    {
        boolean result = true;

        // From API 23 the runtime grant state is checked against the activity; earlier versions
        // use checkCallingOrSelfPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int response = ContextCompat.checkSelfPermission( extContext.getActivity(), permission );
            if (response != PackageManager.PERMISSION_GRANTED)
            {
                result = false;
            }
        }
        else
        {
            int response = extContext.getActivity().checkCallingOrSelfPermission( permission );
            if (response != PackageManager.PERMISSION_GRANTED)
            {
                result = false;
            }
        }

        Logger.d( TAG, "hasPermission( %s )=%s", permission, result?"true":"false" );

        return result;
    }



    public boolean requestPermissions( final String[] permissions )
    {
        Logger.d( TAG, "requestPermissions()" );

        // Below API 23 nothing is launched, yet true is returned in every case; the outcome
        // arrives only as an AuthorisationEvent.CHANGED event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Intent i = new Intent( extContext.getActivity(), AuthorisationActivity.class );
            i.putExtra( AuthorisationActivity.EXTRA_PERMISSIONS, permissions );
            extContext.getActivity().startActivity( i );
        }
        return true;
    }



    public boolean shouldExplainPermissions( final String[] permissions )
    {
        Logger.d( TAG, "shouldExplainPermissions()" );
        boolean shouldRequest = false;

        // True if any permission wants a rationale; an empty array yields false.
        for (int i=0; i<permissions.length; i++) {
            if (shouldExplainPermission( permissions[i] )) {
                shouldRequest = true;
            }
        }

        return shouldRequest;
    }



    public boolean shouldExplainPermission( final String permission )
    {
        Logger.d( TAG, "shouldExplainPermission( %s )", permission );
        return ActivityCompat.shouldShowRequestPermissionRationale( extContext.getActivity(), permission );
    }



    private static final String TAG = Authorisation.class.getSimpleName();
}
