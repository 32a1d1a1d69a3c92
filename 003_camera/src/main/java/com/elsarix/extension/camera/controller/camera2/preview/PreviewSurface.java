/*
 * Converts camera preview frames to packed pixels through RenderScript. The camera writes
 * YUV_420_888 frames into the input allocation's Surface, and each arriving buffer triggers
 * onBufferAvailable. At most once per 20 ms, that callback runs the yuv2rgb kernel, copies the
 * script's U32 frame into an int array and dispatches a "camera:video:frame" event. getFrameBytes
 * copies that array out under the same object lock as the copy in. close tears down the script,
 * surfaces, allocations and finally the RenderScript context, and must be the last call.
 */
package com.elsarix.extension.camera.controller.camera2.preview;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Allocation.OnBufferAvailableListener;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.view.Surface;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.events.CameraEvent;
import com.elsarix.extension.camera.rs.ScriptC_yuv2rgb;
import com.elsarix.extension.camera.utils.Logger;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PreviewSurface
implements OnBufferAvailableListener
{
	public static final String 	TAG			= PreviewSurface.class.getSimpleName();


	
	private IExtensionContext			_extContext 		= null;
	private CameraMode					_mode				= null;
	
	/**
	 * Context that owns every allocation and the script below; close destroys it last.
	 */
	private RenderScript				_renderScript;
	
	private int 						_frameIndex 			= 0;
	/**
	 * Time in ms of the last processed frame; starting at 0 lets the first frame always pass the
	 * throttle.
	 */
	private long						mLastProcessed			= 0;
	
	private Allocation					mInputAllocation;		// allocation for input (yuv)
	private Allocation					mOutputAllocation;		// allocation for output (final rgb packed)
	private Allocation					mScriptAllocation;		// allocation for script output (rgba)
	/**
	 * One int per pixel, width × height entries, filled from mOutputAllocationInt.
	 */
	private int[]						mOutBufferInt;			// buffer for rgb packed pixels
	
	
	private SurfaceTexture				_surfaceTexture 	= null;
	private Surface						_outputSurface		= null;
	
	private Allocation 					mOutputAllocationInt;
	private ScriptC_yuv2rgb 			_scriptC;
	
	

	
	public PreviewSurface( CameraMode previewMode, IExtensionContext extensionContext, Handler handler )
	{
		_extContext 		= extensionContext; 
		_mode				= previewMode;
		
		
		int width	= _mode.width;
		int height	= _mode.height;
		
		
	    _renderScript = RenderScript.create( _extContext.getActivity().getApplicationContext() );
		
		// make output array of INT (RGBA)
		mOutBufferInt 	= new int[width * height];
		
		// create input allocation for YUV
		Type.Builder input = new Type.Builder( _renderScript, Element.YUV(_renderScript) ).setX(width).setY(height);
		// Gives the YUV element an explicit layout matching what the camera writes to the input
		// surface.
		input.setYuvFormat( android.graphics.ImageFormat.YUV_420_888 );
		// USAGE_IO_INPUT gives this allocation a Surface that a producer writes into; ioReceive
		// pulls each queued buffer in.
		mInputAllocation  = Allocation.createTyped( _renderScript, input.create(), Allocation.USAGE_SCRIPT | Allocation.USAGE_IO_INPUT );
		// Each buffer queued by the camera calls onBufferAvailable on this object.
		mInputAllocation.setOnBufferAvailableListener(this);
		
		// make script allocation buffer
		Type.Builder scriptoutput = new Type.Builder( _renderScript, Element.RGBA_8888(_renderScript) ).setX(width).setY(height);  
		mScriptAllocation = Allocation.createTyped( _renderScript, scriptoutput.create(), Allocation.USAGE_SCRIPT );
		
		// make output allocation (draws to surface)
		@SuppressWarnings("resource")
		SurfaceTexture outSurfaceTexture = new SurfaceTexture(12);
		// Kept so close can release the texture behind the output surface.
		_surfaceTexture = outSurfaceTexture;
		Surface outSurface = new Surface(outSurfaceTexture);	
		
		// Same RGBA type as the script allocation, with IO output so it can be attached to a
		// Surface.
		mOutputAllocation = Allocation.createTyped( _renderScript, scriptoutput.create(), Allocation.USAGE_SCRIPT | Allocation.USAGE_IO_OUTPUT );
		mOutputAllocation.setSurface(outSurface);		
		
		Type.Builder scriptoutputInt = new Type.Builder( _renderScript, Element.U32(_renderScript) ).setX(width).setY(height);  
		// One 32-bit value per pixel; this is what onBufferAvailable copies into mOutBufferInt.
		mOutputAllocationInt = Allocation.createTyped( _renderScript, scriptoutputInt.create(), Allocation.USAGE_SCRIPT );
		
		
		
		_scriptC = new ScriptC_yuv2rgb( _renderScript );
		// Bound once here; every later kernel run uses these allocations, so replacing either
		// would also need rebinding.
		_scriptC.set_gCurrentFrame( mInputAllocation );
		_scriptC.set_gIntFrame( mOutputAllocationInt );   
		
	}
	
			
	
	
	public void close()
	{		
		try
		{
			// Teardown order is script, surfaces, allocations, then context; each finally nulls
			// the fields even if a destroy throws, but that exception still skips the later steps.
			_scriptC.destroy();
		}
		finally
		{
			_scriptC = null;
		}
		
		try
		{
			// Errors releasing the surfaces are ignored so the allocations and context are still
			// destroyed.
			mOutputAllocation.getSurface().release();
			_surfaceTexture.release();
		}
		catch (Exception e)
		{				
		}
		
		try
		{
			mInputAllocation.destroy();
			mOutputAllocation.destroy();
			mScriptAllocation.destroy();
			mOutputAllocationInt.destroy();
		}
		finally
		{
			mInputAllocation = null;
			mOutputAllocation = null;
			mScriptAllocation = null;
			// After close, getFrameBufferLength and getFrameBytes throw NullPointerException
			// because this array is gone.
			mOutBufferInt = null;				
			mOutputAllocationInt = null;
		}
					 			
		try
		{
			_renderScript.destroy();
		}
		finally
		{
			_renderScript = null;
		}
	}
	
	
	
	//--------------------------------------------------------------------------
	//
	//	FRAME BYTES
	//
	//--------------------------------------------------------------------------
	
	
	public int getFrameBufferLength()
	{
		// Four bytes per pixel; e.g. 640×480 gives 307,200 ints, so 1,228,800 bytes.
		return mOutBufferInt.length * 4;
	}
	
	
	
	public synchronized boolean getFrameBytes( ByteBuffer destination )
	{
		// The int view starts at destination's position and uses its byte order; it needs at least
		// getFrameBufferLength bytes remaining, and destination's own position is not advanced.
		destination.asIntBuffer().put( mOutBufferInt );
		return true;
	}
	
	
	
	//--------------------------------------------------------------------------
	//
	//	SURFACE
	//
	//--------------------------------------------------------------------------
	
	
	public Surface getSurface()
	{
		Logger.d( TAG, "getSurface()" );
		
		// This is the surface the camera session should target; it belongs to the input
		// allocation.
		Surface s = mInputAllocation.getSurface();
		
		if (s == null)
		{
			Logger.d( TAG,  "getSurface():ERROR::SURFACE IS NULL" );
		}
		
		return s;
	}
	
	
	
	@Override
	public void onBufferAvailable( Allocation a )
	{		
		try
		{					
			// Every callback takes in the buffer, even ones the throttle then skips.
			mInputAllocation.ioReceive();
			
			
			// throttle frame processing to at most one frame every 20ms
			long current = System.currentTimeMillis();
			// E.g. with callbacks 16 ms apart, the second is skipped (16 < 20) and the third
			// processed (32 ≥ 20).
			if ( (current - mLastProcessed) >= 20 )
			{		
				_scriptC.forEach_yuv2rgbFramesOrig( mScriptAllocation, mOutputAllocation, null );
	
				
				// With no context, the kernel still runs but no copy is made and no event is sent.
				if (_extContext != null)
				{		
					// Copied under the same lock as getFrameBytes, so a reader never sees half a frame.
					synchronized (this)
					{
						mOutputAllocationInt.copyTo( mOutBufferInt );
					}
					
				
					// _frameIndex counts only dispatched frames, starting at 0.
					_extContext.dispatchEvent( 
						"camera:video:frame",
						CameraEvent.formatVideoFrameEvent(_mode.width, _mode.height, _frameIndex++) 
					);
				}
	
				// Only processed frames move the throttle reference; skipped ones leave it alone.
				mLastProcessed = current;
			}			
			
		}
		catch ( Exception e )
		{
			// Errors are printed and swallowed so one failing frame does not break later
			// callbacks.
			e.printStackTrace();
		}
	}
	
	

	
}
