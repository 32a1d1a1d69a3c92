/*
 * Converts one YUV_420_888 Image to 4-byte BGRA pixels in Java, stores the result in the shared
 * FrameBuffer, then dispatches a "camera:video:frame" event. Each instance handles one frame and
 * owns it: run closes the Image in its finally block whether conversion succeeded or not.
 */
package com.elsarix.extension.camera.controller.camera2.preview.imagereader;

import android.annotation.SuppressLint;
import android.media.Image;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.events.CameraEvent;
import com.elsarix.extension.camera.utils.Logger;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class PreviewFrameHandler_Java 
implements Runnable
{

	public static final String TAG = PreviewFrameHandler_Java.class.getSimpleName();
	
	private IExtensionContext	_extContext;
	private FrameBuffer 		_buffer		= null;
	private Image				_frame 		= null;
	private int					_frameIndex = 0;
	
	
	
	public PreviewFrameHandler_Java( Image frame,  int frameIndex, FrameBuffer buffer, IExtensionContext extensionContext )
	{
		_frameIndex 	= frameIndex;
		_frame			= frame;	
		_buffer			= buffer;
		_extContext 	= extensionContext;
	}
	
	
	
	
	public void run()
	{   		
		try
		{			
			int width = _frame.getWidth();
			int height = _frame.getHeight();
			 
			
			// A new array per frame, 4 bytes per pixel (640×480 gives 1,228,800 bytes);
			// FrameBuffer copies it, so it is not reused.
			byte[] argb = new byte[ width * height * 4 ];		
			
			getRGBIntFromPlanes( _frame.getPlanes(), width, height, argb );
			 
			_buffer.put( argb );
						
		}
		catch ( Exception e )
		{
			// Every Throwable, OutOfMemoryError included, is caught so the finally block still
			// runs; on failure the buffer keeps the previous frame.
			e.printStackTrace();			
		}
		catch ( OutOfMemoryError e )
		{
			e.printStackTrace();			
		}
		catch ( Throwable e )
		{
			e.printStackTrace();			
		}
		finally {
		
			// The event is sent even after a failed conversion, and before close, because it reads
			// the frame's size and a closed Image throws IllegalStateException.
			_extContext.dispatchEvent( 
				"camera:video:frame",
				CameraEvent.formatVideoFrameEvent(_frame.getWidth(), _frame.getHeight(), _frameIndex) 
			);
			_frame.close();
		}
	}
	
	   
	
	////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////
	
	
	private void getRGBIntFromPlanes( Image.Plane[]planes, int imageWidth, int imageHeight, byte[]rgbBuffer ) 
	{     
		ByteBuffer yPlane = planes[0].getBuffer();
		ByteBuffer uPlane = planes[1].getBuffer();
		ByteBuffer vPlane = planes[2].getBuffer();
	 
		int bufferIndex = 0;
		// Buffer capacities bound the loop below so a short plane ends the row instead of reading
		// past it.
		final int total = yPlane.capacity();
		final int uvCapacity = uPlane.capacity();
		final int width = imageWidth;
		final int height = imageHeight;
		final int yRowStride = planes[0].getRowStride(); //plane[0] is the y plane
		Logger.d( TAG, "getRGBIntFromPlanes(): %dx%d", width, height );

		// The U/V planes are guaranteed to have the same row stride and pixel stride.
		 
		
		int yPos = 0; 
		for (int i = 0; i < height; i++) 
		{
	    	// Each chroma row covers two luma rows; e.g. row i = 5 with stride 640 starts chroma
	    	// at (5 >> 1) × 640 = 1280.
	    	int uvPos = (i >> 1) * yRowStride; // uvRowStride=yRowStride for YUV_420_888 
	    	 
	    	yPos = i * yRowStride; 
		    // Walks the full row stride, padding included; only columns below width are written
		    // out.
		    for (int j = 0; j < yRowStride; j++) 
		    { 
	    		// Ends the current row once either plane runs out.
	    		if (uvPos >= uvCapacity-1)
	    			break; 
	    		if (yPos >= total)
	    			break; 
	    		int y1 = yPlane.get( yPos++ ) & 0xff; 
	            int u = (uPlane.get( uvPos ) & 0xff) - 128; 
	            int v = (vPlane.get( uvPos ) & 0xff) - 128;  
	            // apply the YUV to RGB transform here: uvPos increase as j increases

	            if ( (j & 1) == 1 ) 
	            { 
			       // Chroma advances 2 bytes per pair of columns, matching a chroma pixel stride
			       // of 2: columns 0 and 1 share position p, and columns 2 and 3 use p + 2.
			       uvPos += 2; 
		        }
		       

	            // Fixed-point coefficients scaled by 1024, clamped to 0..262143, then shifted down
	            // to 0..255.
	            int y1192 = 1192 * y1;
            	// E.g. y1 = 128 with u = v = 0 gives 152,576 for all three channels, which becomes
            	// 149 after the shift.
            	int r = (y1192 + 1634 * v);
	        	int g = (y1192 - 833 * v - 400 * u); 
	            int b = (y1192 + 2066 * u); 
	            // Negative sums become 0; the rest are capped at 262143 and shifted, so 262143 >>
	            // 10 = 255 is the maximum.
	            r =  (r < 0) ? 0 : ((r > 262143) ? 262143 : r) >> 10; 
	            g =  (g < 0) ? 0 : ((g > 262143) ? 262143 : g) >> 10; 
	            b =  (b < 0) ? 0 : ((b > 262143) ? 262143 : b) >> 10; 
	             
			     // ensure only as many pixels are copied as original frame. rowstride != width
	            if (j < width) 
	            { 
	            	// Pixel bytes are stored as B, G, R, then fully opaque alpha.
	            	rgbBuffer[bufferIndex++] = (byte)b;
	            	rgbBuffer[bufferIndex++] = (byte)g;
	            	rgbBuffer[bufferIndex++] = (byte)r; 
	            	rgbBuffer[bufferIndex++] = (byte)255;
	            } 					
		    } 			
		} 		   
	}

}
