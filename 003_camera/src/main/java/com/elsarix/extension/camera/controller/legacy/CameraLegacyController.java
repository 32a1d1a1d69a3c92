/*
 * Lists the device's legacy cameras and manages the single camera device the extension uses.
 * getAvailableDevices probes each camera by index, and connect turns such an id back into an
 * index, creating the CameraDevice on first use and initialising it with the options. disconnect
 * releases and disposes it, dispose only disposes it, and both clear the field that getDevice and
 * getCurrentDevice return.
 */
package com.elsarix.extension.camera.controller.legacy;

import android.hardware.Camera;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.controller.BaseCameraController;
import com.elsarix.extension.camera.controller.CameraDeviceInfo;
import com.elsarix.extension.camera.controller.CameraParameters;
import com.elsarix.extension.camera.controller.ICameraController;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.controller.legacy.utils.CameraLegacyModeUtils;
import com.elsarix.extension.camera.utils.Logger;

import java.util.ArrayList;

public class CameraLegacyController extends BaseCameraController implements ICameraController
{
	
	public static final String TAG = CameraLegacyController.class.getSimpleName();
	
	
	public CameraLegacyController( IExtensionContext extensionContext )
	{
		super( extensionContext );
	}
	
	
	@Override
	public void dispose()
	{
		if (_cameraDevice != null)
		{
			_cameraDevice.dispose();
			_cameraDevice = null;
		}
	}
	
	
	////////////////////////////////////////////////
	//
	//  CAMERA DEVICES
	//
	//
	
	@Override
	public ArrayList<CameraDeviceInfo> getAvailableDevices()
	{
		Logger.d(TAG, "getAvailableDevices()");
		
		ArrayList<CameraDeviceInfo> 		devices = new ArrayList<CameraDeviceInfo>();
		
		// With no cameras the loop is skipped and an empty list is returned.
		int numCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numCameras; i++)
		{
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			
			Camera.getCameraInfo( i, cameraInfo );
			
			CameraDeviceInfo d = new CameraDeviceInfo();
			
			// The index as a decimal string, the form connect parses back: camera 1 gets id "1".
			d.id = Integer.toString(i);
			
			d.name		= "unknown";
			
			// Every facing other than front is reported as "back".
			d.position	= (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) 
						? "front" : "back";
			
			
			d.orientation 	= cameraInfo.orientation;
			
			// Each camera is opened briefly to read its flash, modes and view angles. If opening
			// fails, the entry is still added with only id, name, position and orientation filled
			// in; if reading fails, with what was read, and the camera is released all the same.
			Camera cam = null;
			try
			{
				cam = Camera.open(i);
				d.hasFlash = (cam.getParameters().getSupportedFlashModes() != null);
				
				// The torch check runs only when flash modes exist, so without them hasTorch keeps
				// its default.
				if (d.hasFlash)
					d.hasTorch = cam.getParameters().getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH);
				
				d.previewModes = CameraLegacyModeUtils.getPreviewModes( cam );
				d.cameraModes = CameraLegacyModeUtils.getCameraModes( cam );
			
				d.horizontalViewAngle	= cam.getParameters().getHorizontalViewAngle();
				d.verticalViewAngle		= cam.getParameters().getVerticalViewAngle(); 
				
				
				cam.release();
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (cam != null)
					cam.release();
			}
						
			devices.add( d );
		}
		
		return devices;
	}
	
	
	@Override
	public boolean connect(String deviceId, CameraParameters options) 
	{
		Logger.d(TAG, "connect( %s, [enableFrameBuffer=%b;width=%d;height=%d] )", 
				deviceId, 
				options.enableFrameBuffer, 
				options.frameBufferWidth, options.frameBufferHeight );
		
		// An empty id selects the default camera
		int cameraId = -1;
		// A non-numeric id makes parseInt throw, and nothing here catches it.
		if (!deviceId.equals( "" ))
			cameraId = Integer.parseInt(deviceId);
		
		// A device from an earlier connect is reused and initialised again with the new options.
		if (_cameraDevice == null)
		{
			Logger.d( TAG, "connect(): Creating the camera device handler" );
			_cameraDevice = new CameraDevice(_extContext.getActivity());
		}
		
		if (_cameraDevice.initialise(
				cameraId, 
				options.enableFrameBuffer,
				options.previewMode, options.cameraMode,
				options.prepareForCapture) )
			{
				return true;
			}
		
		// A failed initialise drops the device without release or dispose, so the next connect
		// builds a fresh one.
		_cameraDevice = null;
		return false;
		
		
	}
	
	
	@Override
	public boolean disconnect() 
	{
		// Release comes before dispose; with nothing connected the call returns false.
		if (_cameraDevice != null)
		{
			_cameraDevice.release();
			_cameraDevice.dispose();
			_cameraDevice = null;
			return true;
		}
		return false;
	}
	
	
	@Override
	public ICameraDevice getDevice( String deviceId ) 
	{
		// TODO take id into account...
		return _cameraDevice;
	}	
	
	
	/**
	 * Null before a successful connect and after disconnect, dispose or a failed connect;
	 * CameraDeviceParameters casts this to CameraDevice, which holds because the field is declared
	 * with that type.
	 */
	@Override
	public ICameraDevice getCurrentDevice() 
	{
		return _cameraDevice;
	}

	
	private CameraDevice		_cameraDevice = null;
	
}
