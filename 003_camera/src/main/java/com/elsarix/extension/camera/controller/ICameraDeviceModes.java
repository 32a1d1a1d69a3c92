/*
 * Defines how a device's preview modes and camera modes are listed, tested and selected. Each kind
 * has the same trio: a list, a support check and a setter.
 */
package com.elsarix.extension.camera.controller;

import java.util.ArrayList;

public interface ICameraDeviceModes
{

	public ArrayList<CameraMode> getPreviewModes();

	public boolean isPreviewModeSupported( CameraMode mode );

	public boolean setPreviewMode( CameraMode mode );


	public ArrayList<CameraMode> getCameraModes();

	public boolean isCameraModeSupported( CameraMode mode );

	public boolean setCameraMode( CameraMode mode );
	
}
