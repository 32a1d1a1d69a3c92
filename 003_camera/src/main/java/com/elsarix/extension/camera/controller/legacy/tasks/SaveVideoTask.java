/*
 * Resolves a destination path for a video file under the public Movies directory and reports the
 * outcome through status events. doInBackground takes the source path as its first argument and
 * stores it along with the destination path. onPostExecute either broadcasts a media scan for the
 * destination and dispatches a save-to-camera-roll event, or dispatches the matching error event
 * built from _error. success starts false and is not set to true in doInBackground, so the error
 * branch is the one taken.
 */
package com.elsarix.extension.camera.controller.legacy.tasks;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.events.VideoRecordEvent;
import com.elsarix.extension.camera.utils.Errors;
import com.elsarix.extension.camera.utils.Logger;

import java.io.File;

public class SaveVideoTask extends AsyncTask<String, Void, Boolean> 
{
	
	public SaveVideoTask( String filename )
	{
		Logger.d( TAG, "created" );
		_filename = filename;
	}

	
	
	@Override
	protected Boolean doInBackground(String... args)
	{
		String sourcePath = args[0];
		Boolean success = false;
		_sourcePath = sourcePath;
		Logger.d( TAG, String.format( "doInBackground( %s ) -> %s" , _sourcePath, _filename ) );
		try
		{
			String state = Environment.getExternalStorageState();
			// _destinationPath stays empty when storage is not mounted.
			if (Environment.MEDIA_MOUNTED.equals(state))
			{
				File videoFile = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), _filename );
				_destinationPath = videoFile.getPath();
			}
				
			// Because success is still false here, _error is set whenever no exception is thrown.
			if (!success)
			{
				_error = "Cannot write to storage";
			}
		}
		catch (Exception e)
		{
			Errors.handleException(e);
			_error  = e.getMessage();
		}
		return success;
	}
	
	
	@Override
	protected void onPostExecute( Boolean success )
	{
		if (success)
		{
			//
			//	Notify the Android media gallery of the new video
			//
			Intent mediaScannerIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
			Uri fileContentUri = Uri.fromFile( new File( _destinationPath ) );
			mediaScannerIntent.setData(fileContentUri);
			CameraExtension.context.getActivity().sendBroadcast( mediaScannerIntent );
			
			// Dispatch is wrapped so a failure while sending the event does not escape
			// onPostExecute on the main thread.
			try
			{
				if (CameraExtension.context != null)
				{
					CameraExtension.context.dispatchStatusEventAsync( "video:savetocameraroll", "" );
				}
			}
			catch (Exception e)
			{
			}
		}
		else 
		{
			try
			{
				if (CameraExtension.context != null)
				{
					// The error event carries the fixed code -20 together with the stored message.
					CameraExtension.context.dispatchStatusEventAsync( "video:savetocameraroll:error", VideoRecordEvent.formatErrorForEvent( -20, _error ) );
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	
	
	///
	
	public static final String 			TAG = SaveVideoTask.class.getSimpleName();
	
	private String 						_filename = "";
	private String						_destinationPath = "";
	private String 						_sourcePath = "";
	private String						_error		= "";

}
