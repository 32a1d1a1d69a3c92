/*
 * Copies the bytes of a captured image's first plane into the capture result and records the
 * image's width and height. When the request asks for it, it also writes those bytes as a .jpg
 * file in the public Pictures directory and reports the save as complete or failed. It then closes
 * the image and reports the capture as complete. The file name is fixed when the task is
 * constructed, not when run() executes, and each event is dispatched only when an extension
 * context was supplied.
 */
package com.elsarix.extension.camera.controller.camera2.tasks;

import android.annotation.SuppressLint;
import android.media.Image;
import android.os.Environment;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.controller.CaptureImageRequest;
import com.elsarix.extension.camera.controller.camera2.CaptureImageResult;
import com.elsarix.extension.camera.events.CameraCaptureEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class ProcessImageCaptureTask implements Runnable {

	public static final String TAG = ProcessImageCaptureTask.class.getSimpleName();

	private final Image						_image;
	private final CaptureImageRequest		_request;
	private final CaptureImageResult		_result;
	private final IExtensionContext			_extContext;

	//	Generate a name to save the file under
	private final String 					_filename;

	/**
	 * Stays empty unless the save branch builds a file; it is the value carried by the
	 * save-complete event.
	 */
	private String                          _path = "";
	private File                            _file;


	public ProcessImageCaptureTask( Image image, CaptureImageRequest request, CaptureImageResult result, IExtensionContext extensionContext ) {
		_image = image;
		_request = request;
		_result = result;

		_extContext = extensionContext;

		Date 				date        = new Date();
		// The millisecond field keeps names apart for captures made within the same second, and a
		// fixed locale keeps the name independent of the device's locale.
		SimpleDateFormat 	dateFormat  = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS", Locale.UK);
		_filename = dateFormat.format(date) + ".jpg";
	}


	@Override
	public void run() {
		// Plane 0 is taken as the whole image, and its bytes are later written unchanged as the
		// .jpg file.
		ByteBuffer buffer = _image.getPlanes()[0].getBuffer();
		// remaining() sizes the array exactly; the get below advances the buffer to its limit, so
		// the buffer can't be read again without rewinding.
		byte[] bytes    = _result.allocateBytes( buffer.remaining() );
		buffer.get(bytes);

		_result.setWidth( _image.getWidth() );
		_result.setHeight( _image.getHeight() );

		//	If we are configured, save to a file in the Pictures directories
		if (_request.saveToCameraRoll) {
			FileOutputStream output = null;
			boolean saved = false;
			try {
				String state = Environment.getExternalStorageState();
				// When storage isn't mounted no exception occurs, but saved stays false, so the
				// finally block still dispatches the save error event.
				if (Environment.MEDIA_MOUNTED.equals(state))
				{
					//	Save the JPEG bytes to the file
					_file = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), _filename );
					_path = _file.getPath();

					// The result gets the path before any bytes are written, so it names the file
					// even when the write or close fails afterwards.
					_result.setFilename( _path );

					output = new FileOutputStream( _file );
					output.write( bytes );
					saved = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The file counts as saved only once its bytes are written and the stream closed;
				// storage not mounted, or opening, writing or closing failing, is a save error.
				if (null != output)
				{
					try
					{
						output.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						saved = false;
					}
				}
				if (saved)
				{
					if (null != _extContext) {
						_extContext.dispatchEvent( "image:save:complete", CameraCaptureEvent.formatForEvent( _path ) );
					}
				}
				else
				{
					if (null != _extContext) {
						_extContext.dispatchEvent( "image:save:error", CameraCaptureEvent.formatForErrorEvent( "save failed" ) );
					}
				}
			}
		}

		// Closing must come after the copy above, because the plane buffer belongs to the image;
		// every later step uses only the copied array.
		_image.close();

		if (null != _extContext) {
			// Sent whether saving was skipped, succeeded or failed; when saving was requested, it
			// always follows the save event.
			_extContext.dispatchEvent( "image:capture:complete", CameraCaptureEvent.formatForEvent( ) );
		}
	}



}
