package com.elsarix.extension.camera.controller.legacy;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;

import com.elsarix.core.utils.OrientationUtils;
import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.controller.CaptureVideoRequest;
import com.elsarix.extension.camera.controller.legacy.tasks.SaveVideoTask;
import com.elsarix.extension.camera.events.VideoRecordEvent;
import com.elsarix.extension.camera.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records video through MediaRecorder on the legacy camera. A non-null _recorder means a recording
 * is in progress.
 */
public class CameraMediaRecorder implements ICameraRecorder
{
	
	public final static String TAG = CameraMediaRecorder.class.getSimpleName();
	
	
	public CameraMediaRecorder( Camera camera, int cameraId )
	{
		_camera = camera;
		_cameraInfo = CameraDevice.getCameraInfo( cameraId );
	}
	
	
	@Override
	public boolean isRecordingVideo()
	{
		return (_recorder != null);
	}
	
	
	@Override
	public boolean isRecordingVideoSupported()
	{
		return true;
	}
	

	////////////////////////////////////////////////
	//
	//  CAMERA RECORDER INTERFACE
	//
	// 
	
	/**
	 * Start the recording
	 */
	@Override
	public boolean startRecordingVideo( CaptureVideoRequest request, Surface sv ) throws Exception
	{
		Logger.d( TAG, String.format("startRecordingVideo( %s )", request.toString()) );
		
		if (!isRecordingVideo())
		{
			if (_camera != null)
			{
				_recorderPath 			= request.path;
				_recorderSaveToCameraRoll	= request.saveToCameraRoll;
				
				// Removes the preview callback before the camera is handed to the recorder.
				_camera.setPreviewCallback(null);
				
				_recorder = new MediaRecorder();
				// MediaRecorder.setCamera needs the camera unlocked. reconnect in
				// stopRecordingVideo takes the camera back.
				_camera.unlock();
				
				
				// Codecs, bit rates and frame rate come from the high-quality profile, but the
				// video size comes from the request.
				CamcorderProfile profile = CamcorderProfile.get( CamcorderProfile.QUALITY_HIGH );
				
				//
				//	Setup the base parameters
				//
				
				_recorder.setCamera( _camera );
				// MediaRecorder needs the sources set before the output format, and the format
				// before encoders and sizes. Reordering these calls makes them throw
				// IllegalStateException.
				_recorder.setAudioSource( MediaRecorder.AudioSource.MIC );
				_recorder.setVideoSource( MediaRecorder.VideoSource.CAMERA );
				_recorder.setOutputFormat( profile.fileFormat );
				_recorder.setVideoFrameRate( profile.videoFrameRate );			
				_recorder.setVideoSize( request.width, request.height );
				_recorder.setVideoEncodingBitRate( profile.videoBitRate );
				_recorder.setVideoEncoder( profile.videoCodec );
				_recorder.setAudioEncodingBitRate( profile.audioBitRate );
				_recorder.setAudioChannels( profile.audioChannels );
				_recorder.setAudioSamplingRate( profile.audioSampleRate );
				_recorder.setAudioEncoder( profile.audioCodec );
				
				
				//
				//	Orientation
				//
				//	Normally the backwards facing camera will have an orientation of 90 but the forward facing is
				//	at 270 - to counter this we use the camera info value and calculate the difference between 
				//	the current screen orientation and the portrait orientation (270 forward-facing).
				//
				
				int 	orientation = (_cameraInfo == null) ? 0 : _cameraInfo.orientation;
				
				try 
				{
					// Example: sensor orientation 90 and screen rotation 180 give -90, which the
					// loop below turns into 270. If the rotation cannot be read, the raw sensor
					// orientation is used.
					orientation -= OrientationUtils.getScreenRotation( CameraExtension.context.getActivity() );
				} 
				catch (Throwable e) { }
				
				// get the contrained value
				while (orientation < 0)
					orientation += 360;
								
				// setOrientationHint accepts only 0, 90, 180 or 270. The loop above only makes the
				// value non-negative.
				_recorder.setOrientationHint( orientation );
				
				
				_recorder.setOnErrorListener( new MediaRecorder.OnErrorListener() {
					@Override
					public void onError( MediaRecorder mr, int what, int extra ) 
					{
						// Errors are reported as a video:error event, and the recorder keeps
						// running.
						CameraExtension.context.dispatchStatusEventAsync( 
								"video:error", 
								VideoRecordEvent.formatErrorForEvent(what, String.format("Recording error [%d]", extra)) 
							);
					}
				});
								
				// Set video output file
				_recorder.setOutputFile( request.path );
				
				if (sv != null)
				{
					_recorder.setPreviewDisplay( sv );
				}
				
				// Prepare configured MediaRecorder
				_recorder.prepare();
				// start must come after prepare, and prepare after every setter.
				_recorder.start();
				
				return true;		
			}		
		
		}
		
		return false;
	}
	
	
	/**
	 * Stop the recording and reconnect the camera
	 */
	@Override
	public boolean stopRecordingVideo() throws Exception
	{
		boolean success = false;
		
		if (isRecordingVideo())
		{
			try
			{
				_recorder.stop();			// stop the recording
				success = true;
			}
			catch (RuntimeException e)
			{
				// stop throws when nothing was recorded, e.g. right after start or after a failed
				// start: there is no video, and the recorder and camera are freed all the same.
			}
			_recorder.release();		// release the MediaRecorder object
		
			if (success && _recorderSaveToCameraRoll == true)
			{
				Date date = new Date();
				// The name comes from the stop time down to the millisecond, with hyphens instead
				// of colons. Locale.UK keeps the digit format the same on every device.
				SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH-mm-ss-SSS", Locale.UK );
				final String filename = dateFormat.format( date ) + ".mp4";
				
				SaveVideoTask saveTask = new SaveVideoTask( filename );
				saveTask.execute( _recorderPath );
			}
		}
		
		// Runs even when no recording was in progress.
		_camera.reconnect();		

		// Clearing the recorder makes isRecordingVideo report false.
		_recorder = null;
		
		return success;
	}


	@Override
	public void onPreviewFrame( byte[] data, Camera camera ) 
	{
	}
	
	
	
	private Camera 					_camera;
	private Camera.CameraInfo 		_cameraInfo;
	private MediaRecorder			_recorder = null;
	
	/**
	 * Should the recorded video be saved to the CameraRoll?
	 */
	private boolean					_recorderSaveToCameraRoll = false;
	
	/**
	 * The path of the recording
	 */
	private String					_recorderPath = "";
	
}
