package com.elsarix.extension.camera.controller.legacy;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;

import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.controller.ICameraDeviceParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers capability queries and applies parameter changes for the legacy android.hardware.Camera
 * API. The setters act only on the camera passed to setCamera. The queries open a camera briefly
 * when none is set.
 */
public class CameraDeviceParameters implements ICameraDeviceParameters
{
	public static final String TAG = CameraDeviceParameters.class.getSimpleName();
	
	
	public CameraDeviceParameters( Context context )
	{
		_context = context;
	}
	
	
	public void setCamera( Camera camera )
	{
		_camera = camera;
	}
	
	
	/**
	 * Returns true if the flash is supported on the current device 
	 * @return
	 */ 
	@Override
	public boolean isFlashSupported( )
	{
		// A camera id of -1 means the current camera if one is set, otherwise the default camera.
		return isFlashSupported( -1 );
	}
	
	/**
	 * Returns true if the flash is supported on the current device 
	 * @return
	 */ 
	public Boolean isFlashSupported( int cameraId )
	{
		Camera 			cam;
		List<String>	flashModes;
		
		// Every answer depends on this check: without FEATURE_CAMERA_FLASH the result is false,
		// whatever the camera reports.
		Boolean hasFlash = _context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if (hasFlash)
		{
			if (cameraId == -1)
			{
				// With no camera set, the feature flag alone decides and no camera is opened. With
				// a camera set, any non-null flash mode list counts, whereas the per-id path below
				// requires FLASH_MODE_ON.
				if (_camera != null)
					return (_camera.getParameters().getSupportedFlashModes() != null);
				return hasFlash;
			}
			else
			{
				// The camera stays open only long enough to read its parameters. If it cannot be
				// opened, the method falls through to false.
				cam = CameraDevice.openCamera( cameraId );
				if (cam != null)
				{
					flashModes = cam.getParameters().getSupportedFlashModes();
					cam.release();
					
					return (flashModes == null) ? false : flashModes.contains( Camera.Parameters.FLASH_MODE_ON );
				}
			}
		}
		return false;
	}
	
		
	/**
	 * Returns true if the torch is supported on the current device 
	 * @return
	 */
	@Override
	public boolean isTorchSupported( )
	{
		return isTorchSupported( -1 );
	}
	
	
	/**
	 * Returns true if the torch is supported on the current device 
	 * @return
	 */
	public Boolean isTorchSupported( int cameraId )
	{
		List<String>	flashModes		= null;
		Camera			cam;
	
		Boolean hasFlash = _context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if (hasFlash)
		{
			if (cameraId == -1)
			{
				if (_camera != null)
					flashModes = _camera.getParameters().getSupportedFlashModes();
				else
				{
					// Unlike isFlashSupported, this default-camera case opens a camera when none
					// is set.
					cam = CameraDevice.openCamera( -1 );
					if (cam != null)
					{
						flashModes = cam.getParameters().getSupportedFlashModes();
						cam.release();
					}
				}
			}
			else
			{
				cam = CameraDevice.openCamera( cameraId );
				if (cam != null)
				{
					flashModes = cam.getParameters().getSupportedFlashModes();
					cam.release();
				}
			}
		
			// The flash mode list is null on cameras without a flash, so null gives false.
			return (flashModes == null) ? false : flashModes.contains( Camera.Parameters.FLASH_MODE_TORCH );
		}
		return false;
	}
	
	
	/**
	 * Returns true if the the parameter focusMode is supported on the device
	 * @param 	focusMode 
	 * @return
	 */
	@Override
	public boolean isFocusSupported( String focusMode )
	{
		// Maps the extension mode string to the Android focus constant first, because the
		// two-argument overload compares Android values.
		return isFocusSupported( CameraHelper.GetFocusModeFromMode(focusMode), -1 );
	}
	
	
	/**
	 * Returns true if the the parameter focusMode is supported on the device
	 * @param 	focusMode 
	 * @return
	 */
	public Boolean isFocusSupported( String focusMode, int cameraId )
	{
		List<String>	focusModes = null;
		Camera			cam;
	
		if (cameraId == -1)
		{
			if (_camera != null)
				focusModes = _camera.getParameters().getSupportedFocusModes();
			else
			{
				cam = CameraDevice.openCamera( );
				if (cam != null)
				{
					focusModes = cam.getParameters().getSupportedFocusModes();
					cam.release();
				}
			}
		}
		else
		{
			cam = CameraDevice.openCamera( cameraId );
			if (cam != null)
			{
				focusModes = cam.getParameters().getSupportedFocusModes();
				cam.release();
			}
		}
	
		// If no camera could be opened, the list stays null and the answer is false.
		return (focusModes == null) ? false : focusModes.contains( focusMode );
	}
	
	
	/**
	 * Returns true if the the parameter whiteBalance is supported on the device
	 * @param 	whiteBalanceMode 	The white balance mode: 
	 * 								<ul>
	 * 								<li> "white:balance:mode:auto"
	 * 								<li> "white:balance:mode:continuous"
	 * 								<li> "white:balance:mode:locked"
	 * 								</ul>
	 * @return
	 */
	@Override
	public boolean isWhiteBalanceSupported( String whiteBalanceMode )
	{
		// The locked mode is no Android white balance: the camera supports it if it can lock the
		// balance.
		if ("white:balance:mode:locked".equals( whiteBalanceMode ))
			return _camera != null && _camera.getParameters().isAutoWhiteBalanceLockSupported();
		return isWhiteBalanceSupported( CameraHelper.GetWhiteBalanceModeFromMode(whiteBalanceMode), -1 );
	}
	
	
	/**
	 * Returns true if the the parameter whiteBalance is supported on the device
	 * @param 	whiteBalanceMode 	The Android white balance mode
	 * @return
	 */
	public Boolean isWhiteBalanceSupported( String whiteBalanceMode, int cameraId )
	{
		List<String>	whiteBalanceModes = null;
		Camera			cam;
	
		if (cameraId == -1)
		{
			if (_camera != null)
				whiteBalanceModes = _camera.getParameters().getSupportedWhiteBalance();
			else
			{
				cam = CameraDevice.openCamera( );
				if (cam != null)
				{
					whiteBalanceModes = cam.getParameters().getSupportedWhiteBalance();
					cam.release();
				}
			}
		}
		else
		{
			cam = CameraDevice.openCamera( cameraId );
			if (cam != null)
			{
				whiteBalanceModes = cam.getParameters().getSupportedWhiteBalance();
				cam.release();
			}
		}
	
		return (whiteBalanceModes == null) ? false : whiteBalanceModes.contains( whiteBalanceMode );
	}
		
	
	/**
	 * Returns true if the the parameter exposure is supported on the device
	 * @param 	exposureMode 	The exposure mode:
	 * 							<ul>
	 * 							<li> "exposure:mode:auto"
	 * 							<li> "exposure:mode:continuous"
	 * 							<li> "exposure:mode:locked"
	 * 							</ul>
	 * @return
	 */
	@Override
	public boolean isExposureSupported( String exposureMode )
	{
		return isExposureSupported( CameraHelper.GetExposureModeFromMode( exposureMode ), -1 );
	}
	
	
	/**
	 * Returns true if the the parameter exposure is supported on the device
	 * @param 	exposureMode 	The exposure mode:
	 * 							<ul>
	 * 							<li> "exposure:mode:auto"
	 * 							<li> "exposure:mode:continuous"
	 * 							<li> "exposure:mode:locked"
	 * 							</ul>
	 * @return
	 */
	public Boolean isExposureSupported( String exposureMode, int cameraId )
	{
		// Only the locked mode asks the camera. Auto always reports true, and any other value
		// gives false.
		Boolean isSupported = false;
		
		if ("exposure:mode:locked".equals(exposureMode))
		{
			Camera cam;
		
			if (cameraId == -1)
			{
				if (_camera != null)
					isSupported = _camera.getParameters().isAutoExposureLockSupported();
				else
				{
					cam = CameraDevice.openCamera( );
					if (cam != null)
					{
						isSupported = cam.getParameters().isAutoExposureLockSupported();
						cam.release();
					}
				}
			}
			else
			{
				cam = CameraDevice.openCamera( cameraId );
				if (cam != null)
				{
					isSupported = cam.getParameters().isAutoExposureLockSupported();
					cam.release();
				}
			}			
		}
		else
		{
			if ("exposure:mode:auto".equals(exposureMode))
			{
				isSupported = true;
			}
			else if ("exposure:mode:continuous".equals(exposureMode))
			{
								
			}	
		}
		return isSupported;
	}
	
	
	/**
	 * Set the flash mode
	 * @param 	flashMode The flash mode to set
	 * @return	true if successful, false otherwise
	 */
	@Override
	public boolean setFlashMode( String flashMode )
	{
		// Any exception from reading or applying parameters is swallowed, and the method returns
		// false.
		try
		{
			if (_camera == null)
				return false;
			
			Camera.Parameters params = _camera.getParameters();
			params.setFlashMode( flashMode );
			_camera.setParameters( params );
			
			
			// On this model only, setting the flash also restarts the preview and starts an
			// autofocus, with the current device as the callback.
			if (Build.MODEL.equals( "GT-P1000" ))
			{
				_camera.startPreview();
				_camera.autoFocus( (CameraDevice) CameraExtension.context.controller().getCurrentDevice() );
			}
			
			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	
	/**
	 * Set the default focus mode of the camera
	 * @return	true if the mode was set correctly, false otherwise
	 */
	@Override
	public boolean setFocusMode( String focusMode )
	{
		String focusModeFromMode = CameraHelper.GetFocusModeFromMode(focusMode);
		
		try
		{
			if (_camera == null)
				return false;
			
			Camera.Parameters params = _camera.getParameters();
			List<String> supportedFocusModes = params.getSupportedFocusModes();
			
			// Modes the camera does not list are not applied and return false. A null list throws
			// here, which also ends in false.
			if (supportedFocusModes.contains( focusModeFromMode ))
			{
				params.setFocusMode( focusModeFromMode );
				_camera.setParameters( params );
				
				((CameraDevice)CameraExtension.context.controller().getCurrentDevice()).autoFocus();
				
				return true;
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
		
	/**
	 * Set the default white balance mode of the camera	
	 * @return	true if the mode was set correctly, false otherwise
	 */
	@Override
	public boolean setWhiteBalanceMode( String whiteBalanceMode )
	{
		String whiteBalanceModeToSet = CameraHelper.GetWhiteBalanceModeFromMode( whiteBalanceMode );
		
		try
		{
			if (_camera == null)
				return false;
			
			Camera.Parameters params = _camera.getParameters();
			
			// The locked value comes back from GetWhiteBalanceModeFromMode as the extension
			// string, so it is compared in that form. Locking keeps the current balance setting as
			// it is.
			if ("white:balance:mode:locked".equals( whiteBalanceModeToSet ))
			{
				if (params.isAutoWhiteBalanceLockSupported())
					params.setAutoWhiteBalanceLock( true );
			}
			else
			{
				// Clears any lock left by the locked mode before the new balance is applied.
				if (params.isAutoWhiteBalanceLockSupported())
					params.setAutoWhiteBalanceLock(false);
				params.setWhiteBalance( whiteBalanceModeToSet );		
			}
			
			_camera.setParameters( params );
			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	
	/**
	 * Set the default exposure mode of the camera
	 * @return	true if the mode was set correctly, false otherwise
	 */
	@Override
	public boolean setExposureMode( String exposureMode )
	{
		String exposureModeToSet = CameraHelper.GetExposureModeFromMode( exposureMode );
		
		try
		{
			if (_camera == null)
				return false;
			
			Camera.Parameters params = _camera.getParameters();
			
			// A lock is set only when the camera supports it. In every other case an existing lock
			// is released. Either way the method returns true once setParameters succeeds.
			if ("exposure:mode:locked".equals( exposureModeToSet )
					&& params.isAutoExposureLockSupported())
			{
				params.setAutoExposureLock( true );
			}
			else
			{
				if (params.isAutoExposureLockSupported())
					params.setAutoExposureLock(false);
			}
		
			_camera.setParameters( params );
			return true;
		}
		catch (Exception e)
		{
		}
		
		return false;
	}
	
	
	/**
	 * Set the a focus point
	 * @return	true if the point was set correctly, false otherwise
	 */
	@Override
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	public boolean setFocusPoint( double x, double y )
	{
		try
		{
			// Focus and metering areas need API level 14. Below that the method returns false
			// without touching the camera.
			if (_camera == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				return false;

            Camera.Parameters params = _camera.getParameters();
            
            // A maximum of 0 means the camera takes no focus areas.
            if (params.getMaxNumFocusAreas() <= 0)
                return false;
            
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            // The normalised point (0 to 1) becomes a box 100 wide in the camera's area space, -1000
            // to 1000, that stays inside it: (0.5, 0.5) gives -50,-50 to 50,50.
            Rect rect = new Rect((int)(x * 1900) - 1000, (int)(y * 1900) - 1000, (int)(x * 1900) - 900, (int)(y * 1900) - 900);
            // Uses one area with weight 1; Camera.Area weights run from 1 to 1000.
            focusAreas.add(new Camera.Area(rect, 1));

            params.setFocusAreas(focusAreas);
            _camera.setParameters( params );
            
            return true;
		}
		catch (Exception e)
		{
		}
		
		return false;
	}
	
	
	/**
	 * Set the exposure point
	 * @return	true if the point was set correctly, false otherwise
	 */
	@Override
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	public boolean setExposurePoint( double x, double y )
	{
		try
		{
			if (_camera == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				return false;

            Camera.Parameters params = _camera.getParameters();
            
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            // The same box as the focus point's.
            Rect rect = new Rect((int)(x * 1900) - 1000, (int)(y * 1900) - 1000, (int)(x * 1900) - 900, (int)(y * 1900) - 900);
            meteringAreas.add(new Camera.Area(rect, 1));

            params.setMeteringAreas( meteringAreas );
			
			_camera.setParameters( params );
            return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
		
	/**
	 * Used only for the package manager feature checks.
	 */
	private Context			_context;
	/**
	 * The Android camera class used for the preview
	 */
	private Camera 			_camera;

}
