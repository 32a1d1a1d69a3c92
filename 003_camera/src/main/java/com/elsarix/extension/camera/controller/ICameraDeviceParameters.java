/*
 * Defines a device's flash, torch, focus, white balance and exposure controls. Mode arguments are
 * strings such as the CameraParameters constants. Focus and exposure also accept a point of
 * interest given as two doubles.
 */
package com.elsarix.extension.camera.controller;

public interface ICameraDeviceParameters
{

	public boolean isFlashSupported();

	public boolean setFlashMode( String flashMode );

	public boolean isTorchSupported();

	public boolean isFocusSupported( String focusMode );

	public boolean setFocusMode( String focusMode );

	public boolean setFocusPoint( double x, double y );

	public boolean isWhiteBalanceSupported( String whiteBalanceMode );

	public boolean setWhiteBalanceMode( String whiteBalanceMode );

	public boolean isExposureSupported( String exposureMode );

	public boolean setExposureMode( String exposureMode );

	public boolean setExposurePoint( double x, double y );
}
