/*
 * Requests a set of runtime permissions from its own activity and reports one combined status. The
 * caller starts it with the permission names under EXTRA_PERMISSIONS. onCreate reads them and
 * onStart asks the system for them. The result callback folds every grant result into one
 * AuthorisationStatus value, dispatches it as an authorisation:changed event through
 * Authorisation.extContext, then finishes the activity.
 */
package com.elsarix.extension.application.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.elsarix.extension.application.permissions.events.AuthorisationEvent;
import com.elsarix.extension.application.utils.Logger;

public class AuthorisationActivity    extends Activity
{

	private final static String                TAG = AuthorisationActivity.class.getSimpleName();
	public  final static String                EXTRA_PERMISSIONS = "extra_permissions";

	private String[]        _permissions;

	/**
	 * Request code passed to requestPermissions; the result callback only dispatches an event when
	 * this code comes back.
	 */
	private final static int PERMISSIONS_REQUEST = 11;


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		Bundle extras = getIntent().getExtras();
		_permissions = extras.getStringArray( EXTRA_PERMISSIONS );
	}


	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityCompat.requestPermissions( this, _permissions, PERMISSIONS_REQUEST );
	}


	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
        Logger.d( TAG, "onRequestPermissionsResult( %d, %s, %s )", requestCode, "", "" );
        // Empty result arrays mean the request was cancelled, which leaves the status NOT_DETERMINED.
        // Once any permission is DENIED, a later permission can no longer lower the status to
        // SHOULD_EXPLAIN.
        String status = grantResults.length > 0 ? AuthorisationStatus.AUTHORISED : AuthorisationStatus.NOT_DETERMINED;
        // Granted entries leave the status unchanged, so if all are granted the result is
        // AUTHORISED. For A denied with rationale and then B denied without rationale, A sets
        // SHOULD_EXPLAIN and B then overrides it with DENIED.
        for( int i=0; i < permissions.length; i++ ) {
            Logger.d( TAG, "%s=%d", permissions[i], grantResults[i] );
			if( grantResults[i] != PackageManager.PERMISSION_GRANTED ) {
				if( !status.equals( AuthorisationStatus.DENIED ) && ActivityCompat.shouldShowRequestPermissionRationale( this, permissions[i] ) ) {
					status = AuthorisationStatus.SHOULD_EXPLAIN;
				} else {
					status = AuthorisationStatus.DENIED;
				}
            }
        }
		if (PERMISSIONS_REQUEST == requestCode && Authorisation.extContext != null) {
			Authorisation.extContext.dispatchEvent( AuthorisationEvent.CHANGED, AuthorisationEvent.formatForEvent( status ) );
		}
		finish();
    }


}
