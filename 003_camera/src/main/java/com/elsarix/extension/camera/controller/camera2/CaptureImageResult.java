/*
 * Holds one captured image as encoded bytes plus filename, size and orientation, and decodes a
 * Bitmap from those bytes on the first getBitmap call, caching it afterwards. A producer calls
 * allocateBytes and fills the returned array. release drops the bytes and recycles the cached
 * bitmap.
 */
package com.elsarix.extension.camera.controller.camera2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CaptureImageResult 
{
		
	private String 		_filename 		= null;
	private int 		_width 			= 0;
	private int 		_height 		= 0;
	private int 		_orientation 	= 0;
	private byte[]		_bytes 			= null;
	/**
	 * Count of valid bytes in _bytes; equal to its length after allocateBytes.
	 */
	private int			_length			= 0;
		
	private Bitmap		_bitmap			= null;


	/**
	 * Keeps _filename; recycling makes any Bitmap earlier returned by getBitmap unusable for
	 * drawing.
	 */
	public void release()
	{
		_bytes = null;
		
		_width = 0;
		_height = 0;
		_orientation = 0;
		_length = 0;
		
		if (_bitmap != null)
		{
			_bitmap.recycle();
			_bitmap = null;
		}
	}
	
	
	
	public Bitmap getBitmap()
	{
		// BitmapFactory returns null for bytes it cannot decode, so a failed decode is retried on
		// the next call rather than cached.
		if (_bitmap == null && _bytes != null)
		{
			_bitmap = BitmapFactory.decodeByteArray( _bytes, 0, _length );
		}
		return _bitmap;
	}
		
	
	
	public byte[] getBytes()
	{
		return _bytes;
	}



	public int getBytesLength()
	{
		return _length;
	}
	

	
	/**
	 * Replaces the buffer and drops the bitmap decoded from the old bytes, so that getBitmap
	 * decodes the new ones.
	 */
	public byte[] allocateBytes(int length) 
	{
		_length		= length;
		_bytes 		= null;
		_bytes 		= new byte[length];
		_bitmap		= null;
		
		return _bytes;
	}
	


	public void setFilename(String filename)
	{
		this._filename = filename;
	}
	
	
	
	public void setWidth(int width)
	{
		this._width = width;
	}
	
	
	
	public void setHeight(int height)
	{
		this._height = height;
	}
	
	
	
	public void setOrientation(int orientation)
	{
		this._orientation = orientation;
	}
		
	
	
	public String getFilename()
	{
		return this._filename;
	}
	
	
	
	public int getWidth()
	{
		return this._width;
	}
	
	
	
	public int getHeight()
	{
		return this._height;
	}
	
	
	
	public int getOrientation()
	{
		return this._orientation;
	}
			
	
}
