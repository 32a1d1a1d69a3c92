/*
 * Holds the type keys that BaseCameraController compares against to choose which permission set to
 * check or request.
 */
package com.elsarix.extension.camera.controller;

public class AuthorisationType
{
	
	public static final String CAMERA 	= "camera";
	public static final String AUDIO 	= "audio";
	public static final String PHOTOS	= "photos";
	
}
