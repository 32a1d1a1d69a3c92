/*
 * Writes JPEG bytes passed to execute() to a file with the given name in the public Pictures
 * directory. On the main thread it then sends a media scanner broadcast for the file and
 * dispatches a save complete event with the path, or a save error event with _error. _file, _path
 * and _error are set on the worker thread and read in onPostExecute, so they are only meaningful
 * after doInBackground has finished.
 */
package com.elsarix.extension.camera.controller.legacy.tasks;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.events.CameraCaptureEvent;
import com.elsarix.extension.camera.utils.Errors;
import com.elsarix.extension.camera.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;

public class SavePhotoTask extends AsyncTask<byte[], String, Boolean>
{
	
	public SavePhotoTask( String filename )
	{
		Logger.d( TAG, "created" );
		this._filename = filename;
	}
	
	
	@Override
	protected Boolean doInBackground( byte[] ... jpeg )
	{
		Logger.d( TAG, "doInBackground" );
		Boolean success = false;
		try
		{
			String state = Environment.getExternalStorageState();
			// The file is only written when external storage is mounted; otherwise the task fails
			// with a fixed message.
			if (Environment.MEDIA_MOUNTED.equals(state))
			{
				_file = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES), _filename );
				_path = _file.getPath();
				// The stream is closed whether or not the write succeeds.
				try (FileOutputStream fos = new FileOutputStream( _path ))
				{
					fos.write( jpeg[0] );
				}
				success = true;
			}
			else 
			{
				_error = "Cannot write to storage";
				// not able to save to SD card
			}
			
		}
		catch (Exception e)
		{
			Errors.handleException(null, e);
			// _error takes the exception message, which can be null when the exception has none.
			_error = e.getMessage();
		}
		return success;
	}
	
	
	@Override
	protected void onPostExecute( Boolean success )
	{
		if (success)
		{
			//
			//	Notify the Android media gallery of the new picture
			//
			Intent mediaScannerIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
			Uri fileContentUri = Uri.fromFile(_file);
			mediaScannerIntent.setData(fileContentUri);

			// The broadcast and the event both need the extension context, so with no context
			// nothing is sent.
			if (CameraExtension.context != null)
			{
				CameraExtension.context.getActivity().sendBroadcast( mediaScannerIntent );
				CameraExtension.context.dispatchStatusEventAsync( "image:save:complete", CameraCaptureEvent.formatForEvent( _path ) );
			}
		}
		else 
		{
			if (CameraExtension.context != null)
			{
				CameraExtension.context.dispatchStatusEventAsync( "image:save:error", CameraCaptureEvent.formatForErrorEvent( _error ) );
			}
		}
	}
	
	
	/////
	
	public static final String 		TAG = SavePhotoTask.class.getSimpleName();
	
	private String 					_filename;
	private String 					_path = "";
	private File 					_file;
	private String 					_error = "";
	
}
