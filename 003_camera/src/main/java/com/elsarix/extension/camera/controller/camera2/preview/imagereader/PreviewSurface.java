/*
 * Delivers preview frames through an ImageReader whose YUV_420_888 surface the camera writes into.
 * When an image is ready, the listener, running on the given handler, takes the latest image and
 * numbers it. It then posts a PreviewFrameHandler_Java to the same handler, which converts the
 * image into the shared FrameBuffer that getFrameBytes reads. close stops new intake and queues
 * the reader's close behind work already posted.
 */
package com.elsarix.extension.camera.controller.camera2.preview.imagereader;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.ImageReader.OnImageAvailableListener;
import android.os.Handler;
import android.view.Surface;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.utils.Errors;
import com.elsarix.extension.camera.utils.Logger;

import java.nio.ByteBuffer;

public class PreviewSurface
{
	public static final String 	TAG			= PreviewSurface.class.getSimpleName();

	
	
	private IExtensionContext	_extContext 		= null;
	private Handler				_handler 			= null;
	
	private ImageReader			_previewReader 		= null;
	/**
	 * One buffer shared by every posted frame handler and every reader of frame bytes.
	 */
	private FrameBuffer			_frameBuffer		= new FrameBuffer();
	
	
	private int _frameIndex = 0;
	
	/**
	 * Volatile so a close from another thread stops the listener from acquiring further frames.
	 */
	private volatile boolean _closed = false;
	
	
	
	public PreviewSurface( CameraMode previewMode, IExtensionContext extContext, Handler handler )
	{
		_extContext 		= extContext; 
		_handler			= handler;
		
		// maxImages is 1, so only one Image can be held at a time; acquiring while a frame is
		// still held throws IllegalStateException, which the listener hands to
		// Errors.handleException.
		_previewReader = ImageReader.newInstance( previewMode.width, previewMode.height, ImageFormat.YUV_420_888, 1 );						
		_previewReader.setOnImageAvailableListener( _previewAvailableListener, _handler );		
	}
	
	
	
	/**
	 * No new frame is taken, and the reader is closed on the handler's thread after the frames
	 * already handed to it, which closing would otherwise pull from under them; closing frees its
	 * buffers.
	 */
	public void close()
	{
		_closed = true;
		// Clearing the listener first stops new callbacks before the close is queued.
		_previewReader.setOnImageAvailableListener( null, null );
		_handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				_previewReader.close();
			}
		} );
	}
	
	
	
	//--------------------------------------------------------------------------
	//
	//	FRAME BYTES
	//
	//--------------------------------------------------------------------------
	
	
	public int getFrameBufferLength()
	{
		// 0 until the first frame has been converted.
		return _frameBuffer.getFrameBufferLength();
	}
	
	
	
	public boolean getFrameBytes( ByteBuffer destination )
	{
		return _frameBuffer.getFrameBytes( destination );
	}
	
	
	
	//--------------------------------------------------------------------------
	//
	//	SURFACE
	//
	//--------------------------------------------------------------------------
	
	public Surface getSurface()
	{
		return _previewReader.getSurface();
	}
	
	
	
	private OnImageAvailableListener _previewAvailableListener = new OnImageAvailableListener()
	{
		
		@Override
		public void onImageAvailable( ImageReader reader )  {
			
			Logger.d( TAG, "onImageAvailable::preview" );
			
			try
			{
				// acquireLatestImage returns null when no new image is ready and drops older ones,
				// so only the newest frame is converted.
				Image frame = _closed ? null : reader.acquireLatestImage();
				
				if (frame != null)
				{
					// Incremented before posting, so the first frame carries index 1.
					PreviewSurface.this._frameIndex++;				
					// The posted handler now owns the frame and must close it; it runs on this
					// same handler thread, after the callback returns.
					_handler.post( new PreviewFrameHandler_Java( frame, PreviewSurface.this._frameIndex, _frameBuffer, _extContext )  );
				}
				
			}
			catch (Exception e)
			{
				Errors.handleException( e );
			}
			
		}
		
		
		
	};
	
}
