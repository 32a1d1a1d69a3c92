/*
 * Runs one system permission prompt for the array passed by Authorisation.requestPermissions,
 * folds the per-permission results into a single AuthorisationStatus string, dispatches it through
 * the static extension context and then closes itself. onCreate reads the array, onStart issues
 * the request, and the result callback reports and finishes.
 */
package com.elsarix.extension.bluetoothle.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.elsarix.extension.bluetoothle.permissions.events.AuthorisationEvent;
import com.elsarix.extension.bluetoothle.utils.Logger;

public class AuthorisationActivity extends Activity
{
    public static final String EXTRA_PERMISSIONS      = "extra_permissions";



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // With no extras attached, getExtras returns null and this line throws.
        this._permissions   = extras.getStringArray( EXTRA_PERMISSIONS );
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityCompat.requestPermissions(
                this,
                _permissions,
                PERMISSIONS_REQUEST);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The two arrays are logged as empty strings; each entry is logged in the loop below.
        Logger.d( TAG, "onRequestPermissionsResult( %d, %s, %s )", requestCode, "", "" );
        // Empty result arrays mean the request was cancelled, which leaves the status NOT_DETERMINED.
        String status = grantResults.length > 0 ? AuthorisationStatus.AUTHORISED : AuthorisationStatus.NOT_DETERMINED;

        // Example: results GRANTED, DENIED with rationale, DENIED without rationale move the
        // status from AUTHORISED to SHOULD_EXPLAIN to DENIED.
        for (int i=0; i<permissions.length; i++)
        {
            Logger.d( TAG, "%s=%d", permissions[i], grantResults[i] );
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
            {
                // Once any permission is DENIED it stays DENIED; otherwise a rationale-worthy
                // denial gives SHOULD_EXPLAIN.
                if ( !status.equals( AuthorisationStatus.DENIED ) &&
                     ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]) )
                {
                    status = AuthorisationStatus.SHOULD_EXPLAIN;
                }
                else
                {
                    status = AuthorisationStatus.DENIED;
                }
            }
        }


        // Only the event depends on the request code; the activity finishes either way, and
        // nothing is sent if no Authorisation has been constructed.
        if (PERMISSIONS_REQUEST == requestCode)
        {
            if (Authorisation.extContext != null)
            {
                Authorisation.extContext.dispatchEvent( AuthorisationEvent.CHANGED, AuthorisationEvent.formatForEvent(status) );
            }
        }

        finish();
    }





    private static final String TAG = AuthorisationActivity.class.getSimpleName();
    private static final int PERMISSIONS_REQUEST = 11;

    private String[]        _permissions;
}
