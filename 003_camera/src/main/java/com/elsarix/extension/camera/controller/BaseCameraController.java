/*
 * Provides the shared device-support and permission logic for camera controllers. Each
 * authorisation type string maps to a fixed permission set: camera needs CAMERA and
 * WRITE_EXTERNAL_STORAGE, audio needs RECORD_AUDIO, and photos needs WRITE_EXTERNAL_STORAGE. All
 * checks and requests go through a single Authorisation helper built from the extension context.
 */
package com.elsarix.extension.camera.controller;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.permissions.Authorisation;
import com.elsarix.extension.camera.utils.Logger;

public class BaseCameraController
{
	private static final String TAG = BaseCameraController.class.getSimpleName();


	/**
	 * Sets up the base controller, requiring access to the extension context for access to the activity
	 *
	 * @param extensionContext
	 */
	public BaseCameraController(IExtensionContext extensionContext)
	{
		_extContext = extensionContext;
		// The helper gets the same extension context that is kept in _extContext.
		_auth = new Authorisation( _extContext );
		// Field initialisers run before this constructor body, so all three permission arrays are
		// set before any method runs.
		_permissions = new String[] {
				Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
	}


	public void dispose()
	{

	}


	public boolean isSupported()
	{
		boolean isSupported = false;
		// From API 17 (Jelly Bean MR1) the check uses FEATURE_CAMERA_ANY, which also counts front
		// and external cameras. Older levels can only test FEATURE_CAMERA, the rear-facing camera.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			isSupported = _extContext.getActivity().getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA_ANY );
		} else
		{
			isSupported = _extContext.getActivity().getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA );
		}
		return isSupported;
	}


	public String authorisationStatus( String type )
	{
		// type must be non-null, because equals is called on it below.
		Logger.d( TAG, "authorisationStatus( %s )", type );
		// Each branch returns "authorised" when hasPermissions passes, or "should_explain" when
		// shouldExplainPermissions passes. Otherwise it falls through to "not_determined". An
		// unrecognised type skips every branch and also gets "not_determined".
		if (type.equals( AuthorisationType.CAMERA ))
		{
			if (_auth.hasPermissions( _permissions ))
			{
				return "authorised";
			}
			else if (_auth.shouldExplainPermissions( _permissions ))
			{
				return "should_explain";
			}
		}
		else if (type.equals( AuthorisationType.AUDIO ))
		{
			if (_auth.hasPermissions( _audioPermissions ))
			{
				return "authorised";
			}
			else if (_auth.shouldExplainPermissions( _audioPermissions ))
			{
				return "should_explain";
			}
		}
		else if (type.equals( AuthorisationType.PHOTOS ))
		{
			if (_auth.hasPermissions( _photosPermissions ))
			{
				return "authorised";
			}
			else if (_auth.shouldExplainPermissions( _photosPermissions ))
			{
				return "should_explain";
			}
		}
		return "not_determined";
	}


	public boolean hasAuthorisation( String type )
	{
		Logger.d( TAG, "hasAuthorisation( %s )", type );
		// An unrecognised type returns false without asking the helper.
		if (type.equals( AuthorisationType.CAMERA )) 	return _auth.hasPermissions( _permissions );
		if (type.equals( AuthorisationType.AUDIO ))		return _auth.hasPermissions( _audioPermissions );
		if (type.equals( AuthorisationType.PHOTOS )) 	return _auth.hasPermissions( _photosPermissions );
		return false;
	}


	public boolean requestAuthorisation( String type )
	{
		Logger.d( TAG, "requestAuthorisation( %s )", type );
		// The type string goes to requestPermissions together with its permission set. An
		// unrecognised type returns false and sends no request.
		if (type.equals( AuthorisationType.CAMERA )) 	return _auth.requestPermissions( _permissions, type );
		if (type.equals( AuthorisationType.AUDIO )) 	return _auth.requestPermissions( _audioPermissions, type );
		if (type.equals( AuthorisationType.PHOTOS )) 	return _auth.requestPermissions( _photosPermissions, type );
		return false;
	}


	public boolean canOpenDeviceSettings()
	{
		Logger.d( TAG, "canOpenDeviceSettings()" );
		return false;
	}


	public boolean openDeviceSettings()
	{
		Logger.d( TAG, "openDeviceSettings()" );
		return false;
	}

	// ----------------------------------------------------------------------------------------------

	protected IExtensionContext _extContext;


	// ----------------------------------------------------------------------------------------------

	private Authorisation _auth;
	private String[]	  _audioPermissions = new String[] {
			Manifest.permission.RECORD_AUDIO
	};
	private String[]	  _photosPermissions = new String[] {
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * Holds the camera permission set, filled in by the constructor.
	 */
	private String[]	  _permissions;
}
