/*
 * Defines the controller that CameraContext builds. It covers support and permission queries,
 * listing devices, connecting with CameraParameters, disconnecting, and getting a device by id or
 * the current one.
 */
package com.elsarix.extension.camera.controller;

import java.util.ArrayList;

public interface ICameraController
{

	public boolean isSupported();


	public void dispose();



	public String authorisationStatus( String type );

	public boolean hasAuthorisation( String type );

	public boolean requestAuthorisation( String type );

	public boolean canOpenDeviceSettings();

	public boolean openDeviceSettings();



	public ArrayList<CameraDeviceInfo> getAvailableDevices();

	public boolean connect( String cameraId, CameraParameters params );

	public boolean disconnect();

	public ICameraDevice getDevice( String cameraId );

	public ICameraDevice getCurrentDevice();

	
}
