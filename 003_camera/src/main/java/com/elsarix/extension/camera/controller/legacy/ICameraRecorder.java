/*
 * Contract for video recording on a legacy camera: CameraMediaRecorder implements it, counting
 * itself as recording while its MediaRecorder exists.
 */
package com.elsarix.extension.camera.controller.legacy;

import android.hardware.Camera;
import android.view.Surface;

import com.elsarix.extension.camera.controller.CaptureVideoRequest;

public interface ICameraRecorder 
{
	boolean isRecordingVideo();
	
	boolean isRecordingVideoSupported();

	boolean startRecordingVideo( CaptureVideoRequest request, Surface sv ) throws Exception;
	
	boolean stopRecordingVideo() throws Exception;
	
	
	void onPreviewFrame( byte[] data, Camera camera );
}
