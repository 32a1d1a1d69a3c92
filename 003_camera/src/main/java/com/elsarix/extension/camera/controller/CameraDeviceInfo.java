/*
 * Plain data record describing one camera. It holds the camera's identity, facing position,
 * orientation, torch and flash availability, lists of preview and camera modes, and horizontal and
 * vertical view angles, which default to -1.
 */
package com.elsarix.extension.camera.controller;

import java.util.ArrayList;

public class CameraDeviceInfo
{
	public CameraDeviceInfo()
	{
		previewModes = new ArrayList<CameraMode>();
		cameraModes = new ArrayList<CameraMode>();
	}

	public String 			id					= "";
	public String			name				= "unknown";
	public String			position			= "back";
	public int				orientation;

	public boolean			hasTorch			= false;
	public boolean			hasFlash			= false;

	public ArrayList<CameraMode> previewModes;
	public ArrayList<CameraMode> cameraModes;

	public float horizontalViewAngle = -1;
	public float verticalViewAngle = -1;

}
