/*
 * Serves as the AIR native extension context for the camera. getFunctions maps each name the
 * ActionScript side can call to an FREFunction. controller() builds one camera controller, picked
 * by Android API level, and keeps reusing it. dispatchEvent sends status events back
 * asynchronously. dispose releases the controller, so the next controller() call builds a new one
 * and never hands back a disposed instance.
 */
package com.elsarix.extension.camera;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.controller.ICameraController;
import com.elsarix.extension.camera.controller.camera2.Camera2Controller;
import com.elsarix.extension.camera.controller.legacy.CameraLegacyController;
import com.elsarix.extension.camera.functions.CanOpenDeviceSettingsFunction;
import com.elsarix.extension.camera.functions.ConnectFunction;
import com.elsarix.extension.camera.functions.DisconnectFunction;
import com.elsarix.extension.camera.functions.GetAvailableDevicesFunction;
import com.elsarix.extension.camera.functions.GetAvailableImageFormatsFunction;
import com.elsarix.extension.camera.functions.ImplementationFunction;
import com.elsarix.extension.camera.functions.IsSupportedFunction;
import com.elsarix.extension.camera.functions.OpenDeviceSettingsFunction;
import com.elsarix.extension.camera.functions.VersionFunction;
import com.elsarix.extension.camera.functions.authorisation.AuthorisationStatusFunction;
import com.elsarix.extension.camera.functions.authorisation.HasAuthorisationFunction;
import com.elsarix.extension.camera.functions.authorisation.RequestAuthorisationFunction;
import com.elsarix.extension.camera.functions.device.CaptureImageFunction;
import com.elsarix.extension.camera.functions.device.CaptureImageResultFunction;
import com.elsarix.extension.camera.functions.device.GetCapturedImageFunction;
import com.elsarix.extension.camera.functions.device.GetCapturedImageHeightFunction;
import com.elsarix.extension.camera.functions.device.GetCapturedImageOrientationFunction;
import com.elsarix.extension.camera.functions.device.GetCapturedImageWidthFunction;
import com.elsarix.extension.camera.functions.device.GetFrameBufferFunction;
import com.elsarix.extension.camera.functions.device.modes.GetCameraModesFunction;
import com.elsarix.extension.camera.functions.device.modes.GetPreviewModesFunction;
import com.elsarix.extension.camera.functions.device.modes.IsCameraModeSupportedFunction;
import com.elsarix.extension.camera.functions.device.modes.IsPreviewModeSupportedFunction;
import com.elsarix.extension.camera.functions.device.modes.SetCameraModeFunction;
import com.elsarix.extension.camera.functions.device.modes.SetPreviewModeFunction;
import com.elsarix.extension.camera.functions.device.parameters.IsExposureSupportedFunction;
import com.elsarix.extension.camera.functions.device.parameters.IsFlashSupportedFunction;
import com.elsarix.extension.camera.functions.device.parameters.IsFocusSupportedFunction;
import com.elsarix.extension.camera.functions.device.parameters.IsTorchSupportedFunction;
import com.elsarix.extension.camera.functions.device.parameters.IsWhiteBalanceSupportedFunction;
import com.elsarix.extension.camera.functions.device.parameters.SetExposureModeFunction;
import com.elsarix.extension.camera.functions.device.parameters.SetExposurePointOfInterestFunction;
import com.elsarix.extension.camera.functions.device.parameters.SetFlashModeFunction;
import com.elsarix.extension.camera.functions.device.parameters.SetFocusModeFunction;
import com.elsarix.extension.camera.functions.device.parameters.SetFocusPointOfInterestFunction;
import com.elsarix.extension.camera.functions.device.parameters.SetWhiteBalanceModeFunction;
import com.elsarix.extension.camera.functions.device.record.IsRecordingVideoFunction;
import com.elsarix.extension.camera.functions.device.record.IsRecordingVideoSupportedFunction;
import com.elsarix.extension.camera.functions.device.record.StartRecordingVideoFunction;
import com.elsarix.extension.camera.functions.device.record.StopRecordingVideoFunction;

import java.util.HashMap;
import java.util.Map;

public class CameraContext
        extends FREContext
        implements IExtensionContext
{
	/**
	 * Holds the simple class name, "CameraContext", with no package prefix.
	 */
	public static String TAG 			= CameraContext.class.getSimpleName();
	public static String VERSION 		= "4.0";
	public static String IMPLEMENTATION = "Android";

	public  boolean v = true;

	public CameraContext()
	{
	}

	/**
	 * Calls the controller's own dispose first, then clears the field, so a later controller()
	 * call creates a fresh controller. When no controller was ever created, the null check makes
	 * this do nothing.
	 */
	@Override
	public void dispose()
	{
		if (_controller != null)
		{
			_controller.dispose();
			_controller = null;
		}
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// Each call builds a new map with new function instances, so nothing is shared between two
		// maps. The keys are the exact strings the ActionScript side passes when calling into the
		// extension. Renaming a key here without changing the caller makes that call fail to find
		// its function.
		Map<String, FREFunction> functionMap = new HashMap<>();

		// Version and implementation queries come first; they need no camera hardware or
		// permission.
		functionMap.put( "version",						new VersionFunction() );

		functionMap.put( "implementation",				new ImplementationFunction() );

		// Support and permission entries take an authorisation type string, such as the
		// AuthorisationType constants, when the controller methods they reach are used.
		functionMap.put( "isSupported",					new IsSupportedFunction() );
		functionMap.put( "authorisationStatus",			new AuthorisationStatusFunction() );
		functionMap.put( "hasAuthorisation",			new HasAuthorisationFunction() );
		functionMap.put( "requestAuthorisation",		new RequestAuthorisationFunction() );

		functionMap.put( "canOpenDeviceSettings",		new CanOpenDeviceSettingsFunction() );
		functionMap.put( "openDeviceSettings", 			new OpenDeviceSettingsFunction() );

		// Connecting and disconnecting are registered separately from the per-device entries
		// below, which use the "device_" prefix.
		functionMap.put( "connect",						new ConnectFunction() );
		functionMap.put( "disconnect",					new DisconnectFunction() );

		// These list image formats and camera devices before any device is chosen.
		functionMap.put( "getAvailableImageFormats",	new GetAvailableImageFormatsFunction() );
		functionMap.put( "getAvailableDevices",			new GetAvailableDevicesFunction() );

		// Preview and camera modes each get the same three entries: a support check, a setter and
		// a list.
		functionMap.put( "device_isPreviewModeSupported",		new IsPreviewModeSupportedFunction() );
		functionMap.put( "device_setPreviewMode",				new SetPreviewModeFunction() );
		functionMap.put( "device_getPreviewModes",				new GetPreviewModesFunction() );

		functionMap.put( "device_isCameraModeSupported",		new IsCameraModeSupportedFunction() );
		functionMap.put( "device_setCameraMode",				new SetCameraModeFunction() );
		functionMap.put( "device_getCameraModes",				new GetCameraModesFunction() );

		// Reads the latest preview frame bytes; ICameraDevice offers getFrameBytes for this,
		// filling a ByteBuffer.
		functionMap.put( "device_getFrameBuffer",				new GetFrameBufferFunction() );

		// Still capture is split into a request, a result check and separate getters for the
		// image, its width, height and orientation.
		functionMap.put( "device_captureImage",					new CaptureImageFunction() );
		functionMap.put( "device_captureImageResult",			new CaptureImageResultFunction() );
		functionMap.put( "device_getCapturedImage",				new GetCapturedImageFunction() );
		functionMap.put( "device_getCapturedImageWidth",		new GetCapturedImageWidthFunction() );
		functionMap.put( "device_getCapturedImageHeight",		new GetCapturedImageHeightFunction() );
		functionMap.put( "device_getCapturedImageOrientation",	new GetCapturedImageOrientationFunction() );

		// Video recording has a support check, a status query, and start and stop.
		functionMap.put( "device_isRecordingVideoSupported",	new IsRecordingVideoSupportedFunction() );
		functionMap.put( "device_isRecordingVideo",				new IsRecordingVideoFunction() );
		functionMap.put( "device_startRecordingVideo",			new StartRecordingVideoFunction() );
		functionMap.put( "device_stopRecordingVideo",			new StopRecordingVideoFunction() );

		// Capability checks for flash, torch, exposure, focus and white balance come before the
		// setters below.
		functionMap.put( "device_isFlashSupported",				new IsFlashSupportedFunction() );
		functionMap.put( "device_isTorchSupported",				new IsTorchSupportedFunction() );
		functionMap.put( "device_isExposureSupported",			new IsExposureSupportedFunction() );
		functionMap.put( "device_isFocusSupported",				new IsFocusSupportedFunction() );
		functionMap.put( "device_isWhiteBalanceSupported",		new IsWhiteBalanceSupportedFunction() );

		functionMap.put( "device_setFlashMode",					new SetFlashModeFunction() );
		functionMap.put( "device_setFocusMode",					new SetFocusModeFunction() );
		// Point-of-interest setters match ICameraDeviceParameters setFocusPoint and
		// setExposurePoint, which take two doubles.
		functionMap.put( "device_setFocusPointOfInterest",		new SetFocusPointOfInterestFunction() );
		functionMap.put( "device_setWhiteBalanceMode",			new SetWhiteBalanceModeFunction() );
		functionMap.put( "device_setExposureMode",				new SetExposureModeFunction() );
		functionMap.put( "device_setExposurePointOfInterest",	new SetExposurePointOfInterestFunction() );
		
		return functionMap;
	}


	///	CAMERA ACCESS

	private ICameraController _controller = null;

	/**
	 * Creates the controller on first use and returns the same instance on every later call until
	 * dispose clears it. Example: on a device with SDK_INT 23 (Android M) or higher, the first
	 * call builds a Camera2Controller. With SDK_INT 22, it builds a CameraLegacyController
	 * instead. Both get this context, so they can reach the activity and dispatch events.
	 */
	public ICameraController controller()
	{
		if (_controller == null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				_controller = new Camera2Controller( this );
			}
			else
			{
				_controller = new CameraLegacyController( this );
			}
		}
		return _controller;
	}


	///	event dispatching

	@Override
	public void dispatchEvent( String code, String data )
	{
		// Hands code and data to dispatchStatusEventAsync, which queues an asynchronous status
		// event for the ActionScript side. Any exception it throws is caught here, so it never
		// reaches the caller.
		try
		{
			dispatchStatusEventAsync( code, data );
		}
		catch (Exception e)
		{
			// event dispatch failures are ignored
		}
	}


}
