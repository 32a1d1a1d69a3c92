/*
 * Keeps the latest converted frame as a byte array, replaced by put and read by getFrameBytes,
 * both under the object lock so a reader never gets a partial frame.
 */
package com.elsarix.extension.camera.controller.camera2.preview.imagereader;

import java.nio.ByteBuffer;

public class FrameBuffer 
{
	private int						_frameDataSize	= 0; 
	private byte[]					_frameData	= null;
	
	
	public FrameBuffer()
	{
		
	}
	
	
		
	public int getFrameBufferLength()
	{
		// 0 until the first put.
		return _frameDataSize;
	}
	
	
		
	public boolean getFrameBytes( ByteBuffer destination )
	{
		synchronized (this)
		{
			if (_frameData != null)
			{
				// Copies at destination's position and advances it; destination needs room for the
				// whole frame, and false means no frame has arrived yet.
				destination.put( _frameData, 0, _frameDataSize );			
				return true;
			}
			return false;
		}
	}
	
	
	
	public void put( byte[] argb )
	{
		synchronized (this)
		{
			// The array is reallocated only when the frame size changes; same-size frames reuse
			// it.
			if (_frameDataSize != argb.length) 
			{
				_frameDataSize 	= argb.length;
				_frameData 		= new byte[_frameDataSize];
			}

			System.arraycopy( argb, 0, _frameData, 0, _frameDataSize );
		}
		
	}
	
}
