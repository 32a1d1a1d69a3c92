/*
 * Defines one camera device. It exposes mode and parameter sub-interfaces, frame reads into a
 * caller-supplied ByteBuffer, still capture with accessors for the Bitmap, its size and
 * orientation, and video recording start, stop and status.
 */
package com.elsarix.extension.camera.controller;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface ICameraDevice
{

	public ICameraDeviceModes modes();

	public ICameraDeviceParameters parameters();


	/// 	FRAME BUFFER

	public int getFrameBufferLength();

	public boolean getFrameBytes( ByteBuffer buffer );


	///		IMAGES

	public boolean captureImage( CaptureImageRequest request );

	public Bitmap getCapturedImage();

	public void releaseCapturedImage();

	public int getCapturedImageWidth();

	public int getCapturedImageHeight();

	public int getCapturedImageOrientation();


	////	VIDEOS
	
	public boolean isRecordingVideoSupported();

	public boolean isRecordingVideo();

	public boolean startRecordingVideo( CaptureVideoRequest request );

	public boolean stopRecordingVideo();

	
}
