/*
 * Hosts a single runtime-permission request. It reads the permission list and type from its launch
 * intent, asks the platform when started, and folds the per-permission results into one status
 * string. It then dispatches that status through the static extension context and closes itself.
 */
package com.elsarix.extension.camera.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.permissions.events.AuthorisationEvent;
import com.elsarix.extension.camera.utils.Logger;

public class AuthorisationActivity extends Activity
{
    public static final String EXTRA_PERMISSIONS    = "extra_permissions";
    public static final String EXTRA_AUTHTYPE       = "extra_authType";

    ////////////////////////////////////////////////////////////
    //  VARIABLES
    //
    private String[] _permissions;
    private String _type;

    /**
     * Static because the activity is created by the platform and cannot receive the context
     * through its constructor. Authorisation assigns it before launching.
     */
    public static IExtensionContext extContext = null;


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        _permissions = extras.getStringArray(EXTRA_PERMISSIONS);
        _type = extras.getString(EXTRA_AUTHTYPE);
    }


    @Override
    protected void onStart()
    {
        super.onStart();

        // The request code lets onRequestPermissionsResult ignore callbacks for other requests.
        ActivityCompat.requestPermissions(this, _permissions, PERMISSIONS_REQUEST);
    }


    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        Logger.d(TAG, "onRequestPermissionsResult( %d, %s, %s )", requestCode, "", "" );

        if (PERMISSIONS_REQUEST == requestCode)
        {
            // Empty arrays mean the request was cancelled: nothing was decided.
            String status = grantResults.length > 0 ? "authorised" : "not_determined";

            // Status moves from authorised to should_explain or denied for each refused
            // permission, and denied is never overwritten. For example, the results granted,
            // refused with rationale, refused without rationale give authorised, then
            // should_explain, then denied.
            for (int i=0; i<permissions.length; i++)
            {
                Logger.d( TAG, "%s=%d", permissions[i], grantResults[i] );
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                {
                    if (! status.equals("denied"))
                    {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                        {
                            status = "should_explain";
                        } else
                        {
                            status = "denied";
                        }
                    }
                }
            }

            // With no context set the event is dropped, but the activity still finishes.
            if (extContext != null)
            {
                extContext.dispatchEvent(AuthorisationEvent.CHANGED, AuthorisationEvent.formatForEvent(status, _type));
            }
            finish();
        }
    }


    private static final String TAG  = AuthorisationActivity.class.getSimpleName();

    private static final int PERMISSIONS_REQUEST = 1121332;

}
