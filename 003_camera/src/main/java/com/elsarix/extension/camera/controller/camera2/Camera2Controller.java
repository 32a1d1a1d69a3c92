/*
 * Lists the cameras known to CameraManager and holds at most one connected Camera2Device.
 * getAvailableDevices builds a CameraDeviceInfo for each camera id from its characteristics:
 * facing, sensor orientation, flash, preview and capture modes, and view angles. connect creates
 * and initialises a device only when none is held, and drops it again if initialise fails.
 * disconnect releases and clears it, and dispose goes through disconnect. getDevice and
 * getCurrentDevice both return the held device, which is null when not connected.
 */
package com.elsarix.extension.camera.controller.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;
import android.util.SizeF;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.controller.BaseCameraController;
import com.elsarix.extension.camera.controller.CameraDeviceInfo;
import com.elsarix.extension.camera.controller.CameraParameters;
import com.elsarix.extension.camera.controller.ICameraController;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.controller.camera2.utils.Camera2ModeUtils;
import com.elsarix.extension.camera.utils.Errors;
import com.elsarix.extension.camera.utils.Logger;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Controller 
extends BaseCameraController
implements ICameraController
{
	public static final String	TAG						= Camera2Controller.class.getSimpleName();

	
	/**
	 * The single connected device, or null; only connect and disconnect change it.
	 */
	private Camera2Device		_device 				= null;
	
	
		
	public Camera2Controller(IExtensionContext extensionContext)
	{
		super( extensionContext );
	}
	
	
	//--------------------------------------------------------------------------
	//
	//	METHODS
	//
	//--------------------------------------------------------------------------
	
	@Override
	public ArrayList<CameraDeviceInfo> getAvailableDevices()
	{
		Logger.d( TAG, "getAvailableDevices()" );
		
		// Returned even on failure: an exception anywhere in the loop goes to
		// Errors.handleException, and the list keeps only the cameras added before it, possibly
		// none.
		ArrayList<CameraDeviceInfo> devices = new ArrayList<CameraDeviceInfo>();
	
		try
		{
			// Requires the extension context to have a current activity to reach the camera
			// service.
			CameraManager manager = (CameraManager)_extContext.getActivity().getSystemService( Context.CAMERA_SERVICE );
			String[] idList = manager.getCameraIdList();
		
			Logger.d( TAG, "getAvailableDevices(): %d", idList.length );
			
			for (int i = 0; i < idList.length; i++)
			{
				CameraDeviceInfo d = new CameraDeviceInfo();
				d.id = idList[i];
				// The name is just the id; no other label is read.
				d.name = d.id;
										
				CameraCharacteristics			characteristics		= manager.getCameraCharacteristics( d.id );			
				// LENS_FACING is unboxed for the switch, so a null value throws here and ends the
				// listing through the catch below.
				switch (characteristics.get( CameraCharacteristics.LENS_FACING ))
				{
					case CameraMetadata.LENS_FACING_BACK:
						d.position = "back";
						break;
					case CameraMetadata.LENS_FACING_FRONT:
						d.position = "front";
						break;
					case CameraMetadata.LENS_FACING_EXTERNAL:
						d.position = "external";
						break;
					default:
						d.position = "unknown";
						break;
				}
						
				d.orientation		= characteristics.get( CameraCharacteristics.SENSOR_ORIENTATION ).intValue();
				d.hasFlash			= characteristics.get( CameraCharacteristics.FLASH_INFO_AVAILABLE );
				// Filled from the same flash-availability key as hasFlash, so the two fields
				// always match.
				d.hasTorch			= characteristics.get( CameraCharacteristics.FLASH_INFO_AVAILABLE );
				d.previewModes		= Camera2ModeUtils.getPreviewModes( characteristics );
				d.cameraModes		= Camera2ModeUtils.getCameraModes( characteristics );
			
				float[] focalLengths	= characteristics.get( CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS );
				SizeF size			= characteristics.get( CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE );
				float w             = size.getWidth();
				float h             = size.getHeight();						
				
				// Angle of view in radians from sensor size and the first listed focal length,
				// 2·atan(w / 2f), both in millimetres; e.g. w = 4.8, f = 4.0 gives 2·atan(0.6) ≈
				// 1.08 rad (about 62°).
				d.horizontalViewAngle	= (float)(2.0 * Math.atan( w / (focalLengths[0] * 2.0f) ));
				d.verticalViewAngle		= (float)(2.0 * Math.atan( h / (focalLengths[0] * 2.0f) ));
				
				
				// The hardware level is only logged and does not change the info; any value other
				// than the three tested falls to the unknown message.
				int support = characteristics.get( CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL );				
				if (support == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
				{
					Logger.d( TAG, "Camera "+d.id+" has LEGACY Camera2 support" );
				}
				else if (support == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
				{
					Logger.d( TAG, "Camera "+d.id+" has LIMITED Camera2 support" );
				}
				else if (support == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
				{
					Logger.d( TAG, "Camera "+d.id+" has FULL Camera2 support" );
				}
				else 
				{
					Logger.d( TAG, "Camera "+d.id+" has unknown Camera2 support?!" );
				}
				
				
				devices.add( d );
			}
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		
		return devices;
	}
	
	
	//--------------------------------------------------------------------------
	//
	//	OVERRIDES
	//
	//--------------------------------------------------------------------------

	@Override
	public void dispose()
	{
		// Disposing the context closes the open camera, as disconnect does.
		disconnect();
	}


	@Override
	public boolean connect(String deviceId, CameraParameters options)
	{
		Logger.d( TAG, "connect( %s, [] )", deviceId );
		
		// A second connect while a device is held returns false and leaves it as is; callers must
		// disconnect before switching cameras.
		if (_device == null)
		{
			_device = new Camera2Device( _extContext );
			
			if ( _device.initialise( deviceId, options ) )
			{
				return true;
			}
			
			// Clearing the field lets a later connect try again instead of being blocked by a
			// device that failed to initialise.
			_device = null;
		}
		return false;
	}

	
	@Override
	public boolean disconnect()
	{
		Logger.d( TAG, "disconnect()" );
		
		if (_device != null)
		{
			// Returns true only when a device was actually released; a repeated call returns
			// false.
			_device.release();
			_device = null;
			
			return true;
		}
		return false;
	}

	
	@Override
	public ICameraDevice getDevice(String deviceId)
	{
		// The id is ignored; the one held device, or null, is returned whatever id is passed.
		return _device;
	}
	

	@Override
	public ICameraDevice getCurrentDevice()
	{
		return _device;
	}
	
}
