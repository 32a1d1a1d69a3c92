/*
 * Decodes a compressed image passed to execute() into raw pixels and writes them into the byte
 * array given to the constructor, then reports the result. doInBackground runs on a worker thread
 * and reads the image in horizontal bands through a region decoder. onPostExecute runs on the main
 * thread: it dispatches a capture complete or capture error status event, then posts a Message
 * carrying the Boolean result to the handler. The output array is filled in place, four bytes per
 * pixel, so it needs width*height*4 bytes. A smaller array throws inside the loop and is reported
 * as a failure. _message carries the failure text from the worker thread to onPostExecute.
 */
package com.elsarix.extension.camera.controller.legacy.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.events.CameraCaptureEvent;

public class DecodeImageTask extends AsyncTask<byte[], String, Boolean>
{
	
	public DecodeImageTask(byte[] output, final Handler handler )
	{
		this._pictureData = output;
		this._handler = handler;
	}
	
	
	@Override
	protected Boolean doInBackground( byte[] ... data )
	{
		Boolean success = false;
		try
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance( data[0], 0, data[0].length, true );
			int w = decoder.getWidth();
			int h = decoder.getHeight();
			int chunk = 0;
			
			int index = 0;
			// Decode the image in horizontal bands of at most 10000 rows
			for (int y=0; y < h; y += chunk)
			{
				// Takes the rows left, capped at 10000; for h = 25000 the bands start at y = 0,
				// 10000 and 20000 and hold 10000, 10000 and 5000 rows.
				chunk = h-y;
				if (chunk > 10000) chunk = 10000;
				final Rect rect = new Rect( 0, y, w, y + chunk );
				int color = 0;
				// If a region fails to decode, the task fails, as the output would lack its rows.
				Bitmap image = decoder.decodeRegion( rect, options );
				if (image != null)
				{
					// index runs across bands without resetting, so rows land in top-to-bottom
					// order in one continuous buffer.
					for (int j=0;j<chunk;++j)
					{
						for (int i=0;i<w;++i)
						{
							color = image.getPixel( i, j );
							// getPixel returns packed ARGB, so the low byte comes first and each
							// pixel is stored as blue, green, red, alpha.
							_pictureData[ index++ ] = (byte)(0xFF & color);
							_pictureData[ index++ ] = (byte)((0xFF & (color>>8)));
							_pictureData[ index++ ] = (byte)((0xFF & (color>>16)));
							_pictureData[ index++ ] = (byte)((0xFF & (color>>24)));
						}
					}

					image.recycle();
					image = null;
				}
				else
				{
					throw new Exception( "Could not decode rows " + y + " to " + (y + chunk) );
				}
			}
			
			decoder.recycle();
			decoder = null;
			success = true;
		}
		catch (Exception e)
		{
			// A null exception message becomes an empty string, so the error event always gets a
			// string.
			_message = e.getMessage() == null ? "" : e.getMessage();
			e.printStackTrace();
		}
		
		return success;
	}
	
	
	@Override
	protected void onPostExecute( Boolean success )
	{
		if (success)
		{
			if (CameraExtension.context != null)
			{
				CameraExtension.context.dispatchStatusEventAsync( "image:capture:complete", CameraCaptureEvent.formatForEvent() );
			}
		}
		else
		{
			if (CameraExtension.context != null)
			{
				CameraExtension.context.dispatchStatusEventAsync( "image:capture:error", CameraCaptureEvent.formatForErrorEvent( _message ) );
			}
		}
		
		// The handler is notified after the status event is dispatched, and on both success and
		// failure.
		if (_handler != null)
		{
			Message msg = new Message();
			msg.obj = success;
			_handler.sendMessage( msg );
		}
	}
	
	
	///////
	
	private byte[] 		_pictureData;
	private String 		_message;
	private Handler 	_handler;

}
