/*
 * Answers runtime-permission questions for the activity of a shared extension context.
 * hasPermissions and shouldExplainPermissions fold the single-permission checks over an array.
 * requestPermissions hands the array to AuthorisationActivity, which makes the request itself. The
 * context is a static field set by the constructor, so an instance must be built before any call.
 * The last construction replaces the context seen by every instance.
 */
package com.elsarix.extension.application.permissions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.application.utils.Logger;

public class Authorisation
{
    public static IExtensionContext extContext   = null;



    public Authorisation(IExtensionContext extensionContext)
    {
        extContext = extensionContext;
    }



    //
    //
    // AUTHORISATION FUNCTIONS
    //
    //

    public boolean hasPermissions( final String[] permissions )
    {
        Logger.d( TAG, "hasPermissions()" );
        // Starts true and checks every entry without stopping early, so a single refusal gives
        // false and an empty array gives true.
        boolean hasPermissions = true;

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

        // From API 23 the support-library check is used; older releases fall back to the
        // activity's own calling-or-self check, and both are compared against PERMISSION_GRANTED.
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

        // Below API 23 nothing is started, yet true is still returned, so the return value only
        // means the call was handled. The outcome of the request comes back through
        // AuthorisationActivity, not from this method.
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
        // Becomes true if any entry needs a rationale and stays so; an empty array gives false.
        boolean shouldExplain = false;

        for (int i=0; i<permissions.length; i++) {
            if (shouldExplainPermission( permissions[i] )) {
                shouldExplain = true;
            }
        }

        return shouldExplain;
    }



    public boolean shouldExplainPermission( final String permission )
    {
        Logger.d( TAG, "shouldExplainPermission( %s )", permission );
        return ActivityCompat.shouldShowRequestPermissionRationale( extContext.getActivity(), permission );
    }



    private static final String TAG = Authorisation.class.getSimpleName();
}
