/*
 * Drives one legacy android.hardware.Camera: initialise opens a device, picks the preview size
 * nearest the request and a picture size, allocates frame buffers and calls start, which begins
 * the preview, the frame thread and orientation tracking. With the frame buffer enabled,
 * onPreviewFrame copies each camera frame into _frameData and wakes run, whose processFrame
 * converts it to RGBA for getFrameBytes. captureImage either takes a picture at once or starts an
 * autofocus cycle whose callback or a timeout calls takePicture. The JPEG callback decodes the
 * bitmap, restarts the preview and can save the bytes. Status events report focus, capture, frame
 * and device errors, and release tears everything down.
 */
package com.elsarix.extension.camera.controller.legacy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.OrientationEventListener;

import com.elsarix.core.utils.ImageConversion;
import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.controller.CaptureImageRequest;
import com.elsarix.extension.camera.controller.CaptureVideoRequest;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.controller.ICameraDeviceModes;
import com.elsarix.extension.camera.controller.ICameraDeviceParameters;
import com.elsarix.extension.camera.controller.legacy.tasks.SavePhotoTask;
import com.elsarix.extension.camera.controller.legacy.utils.CameraLegacyModeUtils;
import com.elsarix.extension.camera.events.CameraCaptureEvent;
import com.elsarix.extension.camera.events.CameraEvent;
import com.elsarix.extension.camera.events.VideoRecordEvent;
import com.elsarix.extension.camera.utils.Errors;
import com.elsarix.extension.camera.utils.Exif;
import com.elsarix.extension.camera.utils.Logger;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own orientation listener, texture listener, buffered preview callback, frame-thread
 * body and autofocus callback, so all those callbacks share the fields below. The instance monitor
 * serves both for wait/notify with the frame thread and to serialise opening, releasing and JPEG
 * handling.
 */
public class CameraDevice
        extends OrientationEventListener
        implements SurfaceTexture.OnFrameAvailableListener,
        Camera.PreviewCallback,
        Runnable,
        Camera.AutoFocusCallback,
        ICameraDevice
{
    public static final String TAG = CameraDevice.class.getSimpleName();


    /**
     * Image format constants read from the parameters in initialise; previewFormat sets the byte
     * length of one raw frame.
     */
    public Integer previewFormat;
    public Integer pictureFormat;




    //
    // Get Parameters

    public ICameraDeviceParameters parameters()
    {
        return parameters;
    }

    private CameraDeviceParameters parameters;


    //
    // Get Modes

    public ICameraDeviceModes modes()
    {
        return modes;
    }

    private CameraDeviceModes modes;

    //
    // Getting access to the camera

    private int _deviceId = -1;
    /**
     * Null before initialise, after release, or when opening failed; most methods check it before
     * use.
     */
    private Camera _camera = null;
    /**
     * Sensor mount angle and facing from CameraInfo, replaced by initialise and used by
     * onOrientationChanged to compute the picture rotation; 90 and back-facing hold until then.
     */
    private int _cameraInfoOrientation = 90;
    private int _cameraInfoFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    public Camera getCamera() { return _camera; }


    //
    // Frame parameters
    private Boolean         _enableFrameBuffer = false;
    public Boolean enableFrameBuffer() { return _enableFrameBuffer; }

    /**
     * The requested modes and the capture flag are kept so that getParameters can run initialise
     * again with them.
     */
    private CameraMode   _previewMode;
    private CameraMode   _cameraMode;
    private Boolean _prepareForCapture;

    // Frame properties
    private int         _frameCount = 0;

    /**
     * The preview size actually chosen, which can differ from the requested one; processFrame
     * reads _frameData with it.
     */
    private int	        _frameWidth, _frameHeight;
    /**
     * _rawFrameDataSize is the byte length of one preview frame in previewFormat; _frameDataSize
     * is the length of the RGBA copy at four bytes per pixel, which getFrameBytes and
     * getFrameBufferLength use.
     */
    private int	        _rawFrameDataSize;
    private int         _frameDataSize;
    /**
     * _RGBA and _frameData are each also used as a lock: _frameData guards the copy from the
     * camera against processFrame reading it, and _RGBA guards conversion against getFrameBytes.
     */
    private byte[]      _RGBA = null;
    private byte[]      _frameData;
    /**
     * The single buffer handed back to the camera after every preview frame.
     */
    private byte[]      _callbackBuffer;

    /**
     * Rotation read from the EXIF data of the last JPEG.
     */
    private int         _pictureOrientation = 0;
    private Bitmap      _picture;

    /**
     * Cleared by release and takePicture to end the frame thread's loop; each new thread sets it
     * again when it starts running.
     */
    private boolean     _processFrameThreadRun = false;
    private Thread      _processFrameThread = null;
    /**
     * True while initialise runs, so that a failed getParameters inside it does not reopen the
     * camera.
     */
    private boolean     _initialising = false;

    private SurfaceTexture  _previewTexture = null;
    /**
     * Copied from each capture request and read when the JPEG arrives.
     */
    private Boolean         _saveToCameraRoll = false;



    //
    // Constructor

    public CameraDevice( Context context )
    {
        // Orientation events arrive only after enable() is called in start.
        super( context );
        parameters = new CameraDeviceParameters( context );
        modes = new CameraDeviceModes( context );
    }


    public void dispose()
    {
        release();
    }




    //
    // Initialisation

    public boolean initialise( int deviceId, boolean enableFrameBuffer, CameraMode preview, CameraMode mode, boolean prepareForCapture )
    {
        // Reinitialising releases the current camera first, so the old device is closed before
        // another is opened.
        if (_camera != null)
        {
            release();
        }

        // Stored before opening so that a later getParameters failure can rebuild the same setup.
        _enableFrameBuffer  = enableFrameBuffer;
        _previewMode        = preview;
        _cameraMode         = mode;
        _prepareForCapture  = prepareForCapture;

        Logger.d( TAG, "initialise( %d, %b, %d, %d )",
                        deviceId,
                        enableFrameBuffer,
                        preview.width,
                        preview.height );

        _frameCount = 0;
        _processFrameThreadRun = false;
        // Set before the first getParameters call below and cleared on both exit paths.
        _initialising = true;

        // Holding the monitor keeps the JPEG callback, which locks the same object, from running
        // against a half-opened camera.
        synchronized(this)
        {
            // -1 resolves to the first back-facing camera; openCamera returns null on failure,
            // which skips the configuration below and makes initialise return false.
            _deviceId = processDeviceId( deviceId );
            _camera = openCamera( _deviceId );

            // Camera info
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo( _deviceId, cameraInfo );
            _cameraInfoOrientation = cameraInfo.orientation;
            _cameraInfoFacing = cameraInfo.facing;


            // Both helpers get the same camera, so their queries and mode changes act on this
            // device.
            parameters.setCamera( _camera );
            modes.setCamera( _camera );
        }

        if (_camera != null)
        {
            try
            {
                _frameWidth = preview.width;
                _frameHeight = preview.height;

                // Inside initialise a null result is not rebuilt; dereferencing it throws, and the
                // catch turns that into a release and a false return.
                Camera.Parameters params = getParameters();

                // focus
                List<String> FocusModes = params.getSupportedFocusModes();
                // Auto focus is only a starting point; start replaces it with a continuous mode
                // when one is supported.
                if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }


                //
                // Preview ...

                int diff = Integer.MAX_VALUE;
                Logger.d( TAG, "============== PREVIEW MODES BEGIN ================" );
                Logger.d( TAG, "PREVIEW MODE: %s", preview.toString() );
                // Chooses the supported size with the smallest sum of width and height
                // differences: for a 1280x720 request, 1280x960 (difference 240) beats 1920x1080
                // (640 + 360 = 1000). The strict comparison keeps the first of equal candidates,
                // and an empty list leaves the requested size.
                List<Camera.Size> sizes = params.getSupportedPreviewSizes();
                for (Camera.Size size: sizes)
                {
                    Logger.d( TAG, "Preview Mode: %dx%d", size.width, size.height );

                    if (Math.abs( size.height - preview.height ) + Math.abs( size.width - preview.width ) < diff)
                    {
                        _frameWidth = size.width;
                        _frameHeight = size.height;
                        diff = Math.abs( size.height - preview.height ) + Math.abs( size.width - preview.width );
                    }
                }
                Logger.d( TAG, "============== PREVIEW MODES END ================" );


                //
                // Capture ...

                Logger.d( TAG, "============== CAMERA MODES BEGIN ================" );
                Logger.d( TAG, "CAMERA MODE: %s", mode.toString() );
                // The picture sizes are only logged here; the choice below queries the list again.
                List<Camera.Size> cameraSizes = params.getSupportedPictureSizes();
                for (Camera.Size size: cameraSizes)
                {
                    Logger.d( TAG, "Picture Mode: %dx%d", size.width, size.height );
                }
                Logger.d( TAG, "============== CAMERA MODES END ================" );

                // A CUSTOM mode is matched to the nearest supported picture size, any other mode
                // to its preset; with no match the picture size stays at the values already held
                // in modes.
                CameraMode cameraMode = mode.mode.equals( CameraMode.CUSTOM )
                                        ? CameraLegacyModeUtils.getNearestMode( mode, params.getSupportedPictureSizes() )
                                        : CameraLegacyModeUtils.getPresetMode( mode.mode, params.getSupportedPictureSizes() );
                if (cameraMode != null)
                {
                    modes.pictureWidth = cameraMode.width;
                    modes.pictureHeight = cameraMode.height;
                }

                Logger.d(TAG, String.format("preview size: %dx%d", _frameWidth, _frameHeight));
                Logger.d(TAG, String.format("picture size: %dx%d", modes.pictureWidth, modes.pictureHeight));

                // Set params
                params.setPreviewSize(_frameWidth, _frameHeight);
                params.setPictureSize( modes.pictureWidth, modes.pictureHeight );

                // Read the current formats

                previewFormat = params.getPreviewFormat();
                // No format is set here, so these are the formats the camera already uses.
                pictureFormat = params.getPictureFormat();

                _camera.setParameters(params);

                // Allocate the space for the frames
                _rawFrameDataSize    = (_frameWidth * _frameHeight * ImageFormat.getBitsPerPixel(previewFormat) / 8);
                // Example: a 640x480 preview in a 12-bit format such as NV21 needs 640*480*12/8 =
                // 460800 raw bytes and 640*480*4 = 1228800 RGBA bytes. The buffers are allocated
                // even when the frame buffer is off.
                _frameDataSize       = (_frameWidth * _frameHeight * 4);
                _callbackBuffer 	 = new byte[ _rawFrameDataSize ];
                _frameData 			 = new byte[ _rawFrameDataSize ];
                _RGBA 				 = new byte[ _frameDataSize ];

                // start must follow setParameters and the allocation above, because it hands
                // _callbackBuffer to the camera.
                start();

                // Read again only to log what the camera accepted.
                params = getParameters();
                Logger.d( TAG, "DEBUG::params: picture: [%d] %dx%d", params.getPictureFormat(), params.getPictureSize().width, params.getPictureSize().height );
                Logger.d( TAG, "DEBUG::params: preview: [%d] %dx%d", params.getPreviewFormat(), params.getPreviewSize().width, params.getPreviewSize().height );
            }
            catch (Exception e)
            {
                // A failure during configuration releases the camera before initialise returns
                // false.
                Errors.handleException(null, e);
                release();
                _initialising = false;
                return false;
            }
        }

        _initialising = false;
        // Also false when openCamera returned null and configuration was skipped.
        return (_camera != null);
    }


    /**
     * Called by initialise and after each successfully decoded JPEG. Errors are reported and
     * swallowed, so callers are not told when the preview failed to start.
     */
    private void start()
    {
        try
        {
            if (_enableFrameBuffer)
            {
                Logger.d( TAG, "starting preview" );
                // The texture only gives the preview a target so that callbacks are delivered
                // without a visible surface. The one from an earlier start is released first.
                if (_previewTexture != null)
                {
                    _previewTexture.release();
                }
                _previewTexture = new SurfaceTexture( 10 ); // dummy texture id
                _previewTexture.setOnFrameAvailableListener( this );

                // Queuing the buffer gives the camera somewhere to write the first frame; with
                // buffered callbacks, a frame that arrives when no buffer is queued is dropped.
                _camera.addCallbackBuffer(_callbackBuffer);
                _camera.setPreviewCallbackWithBuffer( this );
                _camera.setPreviewTexture( _previewTexture );

                // The processing thread waits for notify() from onPreviewFrame, then converts each
                // frame to RGBA. A thread left from an earlier start ends at its next wake-up.
                _processFrameThread = new Thread(this);
                _processFrameThread.start();
            }

            // The preview starts whether or not frames are wanted, since takePicture needs a
            // running preview.
            _camera.startPreview();


            // Set camera parameters
            // If you have not already set the focus mode, it's likely you'll want continuous focus, or
            // at least auto focus.
            Camera.Parameters params = getParameters();
            // A null result skips the focus change.
            if (params != null)
            {
                List<String> FocusModes = params.getSupportedFocusModes();
                // Preference order is continuous picture (API 14 and later), then continuous
                // video, then auto; if none is supported, the mode set by initialise stays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                        && FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                {
                    // Autofocus mode
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                {
                    // Autofocus mode
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                {
                    // Autofocus mode
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                _camera.setParameters(params);
            }


            // Start listening for orientation events
            super.enable();
        }
        catch (Exception e)
        {
            Errors.handleException(null, e);
        }
    }


    //
    // Cancel

    /**
     * Release all data
     */
    public void release()
    {
        Logger.d( TAG, "release" );

        // Orientation events stop first, so onOrientationChanged does not change parameters during
        // teardown.
        super.disable();
        // A capture still waiting for focus takes no picture once the camera is gone.
        _waitForAdjustmentsHandler.removeCallbacksAndMessages( null );
        _captureOnAdjustComplete = false;

        // This ends the frame thread's loop; the thread is woken below, with the camera's release.
        _processFrameThreadRun = false;

        // Zeroing _frameDataSize makes getFrameBufferLength report 0 after release.
        _frameDataSize = 0;
        _frameWidth = 0;
        _frameHeight = 0;

        // With _RGBA null, getFrameBytes returns false until the next initialise.
        _callbackBuffer = null;
        _frameData = null;
        _RGBA = null;

        // The last captured bitmap is recycled, so a Bitmap obtained from getCapturedImage must
        // not be used after release.
        releaseCapturedImage();
        _enableFrameBuffer = false;

        if (_camera != null)
        {
            synchronized( this )
            {
                try
                {
                    notifyAll();
                    // Focus is cancelled and the preview stopped before the camera is released,
                    // and the callback and display are cleared so that no callback reaches this
                    // object with a released camera.
                    _camera.cancelAutoFocus();
                    _camera.stopPreview();
                    _camera.setPreviewCallback( null );
                    _camera.setPreviewDisplay( null );
                    _camera.release();
                    _camera = null;

                    // The helpers lose the camera too, so their setCameraMode and
                    // isCameraModeSupported then return false.
                    parameters.setCamera( null );
                    modes.setCamera( null );
                }
                catch (Exception e)
                {
                    Errors.handleException( null, e );
                }
            }
        }
    }


    //
    // Captured Images

    /**
     * The width of the image in pixels
     *
     * @return
     * The width in pixels
     */
    public int getCapturedImageWidth()
    {
        // Both size getters return 0 while no picture is held.
        if (_picture != null)
        {
            return _picture.getWidth();
        }
        return 0;
    }


    public int getCapturedImageHeight()
    {
        if (_picture != null)
        {
            return _picture.getHeight();
        }
        return 0;
    }


    /**
     * The EXIF orientation of the last JPEG, or 0 before any capture; it is not reset when the
     * bitmap is released.
     */
    public int getCapturedImageOrientation()
    {
        return _pictureOrientation;
    }


    /**
     * Get the image data as a Bitmap.
     *
     * @return
     * A bitmap representing the captured image or null if an error occurred/ no image is available
     */
    public Bitmap getCapturedImage()
    {
        Logger.d( TAG, "getCapturedImage()" );
        // The returned bitmap stays owned by this object and is recycled by the next capture, by
        // releaseCapturedImage or by release.
        return _picture;
    }


    public void releaseCapturedImage()
    {
        Logger.d( TAG, "releaseCapturedImage()" );
        if (_picture != null)
        {
            // recycle frees the pixel memory at once instead of waiting for garbage collection,
            // which matters for full-size photos.
            _picture.recycle();
            _picture = null;
        }
    }


    //
    // Frame data

    /**
     * Get the length of the data buffer that contains the frame data
     * @return
     * The length of the frame data buffer
     */
    public int getFrameBufferLength()
    {
        // Size the ByteBuffer for getFrameBytes with this value: width*height*4 after initialise
        // and 0 after release.
        return _frameDataSize;
    }


    /**
     * Read the frame data into the bytes ByteBuffer (converted into RGBA)
     * @param bytes
     * The buffer to read the converted frame data into
     * @return
     * Returns whether the frame data was successfully read/converted
     */
    public boolean getFrameBytes( ByteBuffer bytes )
    {
        // ByteBuffer.put throws BufferOverflowException when fewer than _frameDataSize bytes
        // remain, so the buffer needs that much room. Locking _RGBA keeps processFrame from
        // rewriting it during the copy, so the caller gets one whole frame.
        if (_RGBA != null)
        {
            synchronized( _RGBA )
            {
                bytes.put( _RGBA, 0, _frameDataSize );
            }
            return true;

        }
        return false;
    }



    //
    // Image Capture

    private Handler    _waitForAdjustmentsHandler = new Handler();
    /**
     * Fallback: if focus has not succeeded within five seconds of captureImage, the picture is
     * taken anyway. The handler is created with the object, so it posts to the looper of the
     * constructing thread.
     */
    private Runnable   _waitForAdjustmentsTimeout = new Runnable()
    {
        public void run()
        {
            Logger.d( TAG, "waitForAdjustmentsTimeout" );
            takePicture();
        }
    };


    /**
     * Returns true when a capture was started or scheduled, not when it finished; the result
     * arrives as an image:capture:complete or image:capture:error event.
     */
    public boolean captureImage( CaptureImageRequest request )
    {
        boolean result = false;
        Logger.d( TAG, "captureImage( %s )", request.toString() );
        _saveToCameraRoll = request.saveToCameraRoll;
        if (_camera != null)
        {
            try
            {
                // Read only for logging; a null parameters object here throws, and the method
                // returns false.
                String mode = getParameters().getFocusMode();
                Logger.d( TAG, "captureImage():: mode = %s", mode );
                // Waiting happens only when a focus cycle was actually started, which autoFocus
                // does only in auto or macro focus mode; with continuous focus the picture is
                // taken at once.
                if (request.waitForAdjustments && autoFocus())
                {
                    _captureOnAdjustComplete = true;
                    _waitForAdjustmentsHandler.postDelayed( _waitForAdjustmentsTimeout, 5000 );
                }
                else
                {
                    takePicture();
                }
                result = true;
            }
            catch (Exception e)
            {
                Errors.handleException( e );
            }
        }
        return result;
    }


    private void takePicture()
    {
        Logger.d( TAG, "takePicture()" );

        // Cancels the pending timeout, so a capture triggered by focus success is not repeated
        // five seconds later.
        _waitForAdjustmentsHandler.removeCallbacks( _waitForAdjustmentsTimeout );

        // Orientation updates and the frame thread stop and the preview callback is removed, so
        // nothing changes parameters or reads frames while the JPEG is produced; start restores
        // them in the JPEG callback.
        super.disable();

        _captureOnAdjustComplete = false;
        _processFrameThreadRun = false;
        _camera.setPreviewCallback( null );

        // Only the JPEG callback is passed; shutter and raw callbacks are not used.
        _camera.takePicture( null, null, jpegPictureCallback );
    }




    //
    //
    // Focus
    //
    //

    private Boolean _captureOnAdjustComplete = false;


    /**
     * Returns true only when a camera exists and its focus mode needs an explicit focus call; the
     * outcome arrives in onAutoFocus.
     */
    public Boolean autoFocus()
    {
        Logger.d( TAG, "autoFocus()" );
        if (_camera != null)
        {
            if (isAutoFocusCalledManualMode())
            {
                _camera.autoFocus( this );
                if (CameraExtension.context != null)
                {
                    CameraExtension.context.dispatchStatusEventAsync( "camera:focus:start", "" );
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Auto and macro are the focus modes that focus only when autoFocus is called; continuous
     * modes adjust by themselves, so they give false here and captures proceed immediately.
     */
    private Boolean isAutoFocusCalledManualMode()
    {
        if (_camera != null)
        {
            try
            {
                String focusMode = getParameters().getFocusMode();
                return Camera.Parameters.FOCUS_MODE_AUTO.equals( focusMode )
                        || Camera.Parameters.FOCUS_MODE_MACRO.equals( focusMode );
            }
            catch (Exception e)
            {
                Errors.handleException( e );
            }
        }
        return false;
    }


    /**
     * camera:focus:complete is sent only on success; a failure sends no event.
     */
    @Override
    public void onAutoFocus( boolean success, Camera camera )
    {
        Logger.d( TAG, "onAutoFocus( %b, ... )", success );

        if (success)
        {
            if (CameraExtension.context != null)
            {
                CameraExtension.context.dispatchStatusEventAsync( "camera:focus:complete", "" );
            }
        }

        // Only a capture waiting on focus reacts further.
        if (_captureOnAdjustComplete)
        {
            if (success)
            {
                takePicture();
            }
            else
            {
                 // A failed focus in auto or macro mode is retried after 500 ms, and the picture
                 // is taken at once if autoFocus then cannot start; otherwise the five-second
                 // timeout from captureImage still bounds the wait.
                 if (isAutoFocusCalledManualMode())
                {
                    _waitForAdjustmentsHandler.postDelayed(
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (!autoFocus())
                                    {
                                        takePicture();
                                    }
                                }
                            },
                            500
                    );
                }
            }
        }
    }





    //
    //
    // Callbacks
    //
    //

    //
    // Image Captured

    /**
     * PictureCallback callback triggered when takePicture is called and the JPEG image is available
     */
    private Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback()
    {
        @Override
        public void onPictureTaken( byte[] data, Camera camera )
        {
            Logger.d( TAG, "onPictureTaken() jpeg" );
            // Locked on the outer instance, so swapping _picture and restarting the preview do not
            // interleave with initialise or release.
            synchronized (CameraDevice.this)
            {
                // Orientation comes from the EXIF in the JPEG bytes and is read before decoding,
                // since decoding ignores EXIF rotation.
                _pictureOrientation = Exif.getOrientation( data );
                try
                {
                    // Release any previous captured images
                    releaseCapturedImage();

                    // Attempt to decode and create the bitmap
                    _picture = BitmapFactory.decodeByteArray( data, 0, data.length );

                    // Restart preview
                    start();

                    // Distribute the event
                    if (CameraExtension.context != null)
                    {
                        // Dispatched after start, so the preview is running again when listeners
                        // react.
                        CameraExtension.context.dispatchStatusEventAsync( "image:capture:complete",
                                CameraCaptureEvent.formatForEvent() );
                    }
                }
                catch ( Exception e )
                {
                    Errors.handleException( e );
                    if (CameraExtension.context != null)
                    {
                        CameraExtension.context.dispatchStatusEventAsync( "image:capture:error",
                                CameraCaptureEvent.formatForErrorEvent( e.getLocalizedMessage() ) );
                    }
                }
            }

            // Saving runs outside the lock with the original JPEG bytes, so it happens even when
            // decoding failed.
            if (_saveToCameraRoll)
            {
                Date dt = new Date();
                // Hyphens instead of colons keep the name usable as a file name, and the UK locale
                // fixes the digits; the result is year-month-day hour-minute-second-milliseconds
                // followed by .jpg.
                SimpleDateFormat fmt = new SimpleDateFormat( "yyyy-MM-dd HH-mm-ss-SSS", Locale.UK );
                String filename = fmt.format( dt ) + ".jpg";

                SavePhotoTask savePhotoTask = new SavePhotoTask( filename );
                savePhotoTask.execute( data );
            }
        }
    };



    //
    // Frame Captured

    public void onPreviewFrame( byte[] data, Camera camera )
    {
        // Frames are ignored unless the frame buffer was enabled at initialise.
        if (_enableFrameBuffer)
        {
            synchronized( _frameData )
            {
                // The copy lets the camera's buffer be returned at once while the frame thread
                // converts the copy.
                System.arraycopy( data, 0, _frameData, 0, data.length );
            }
            synchronized( this )
            {
                // Wakes run; if it is still converting the previous frame, this notify is lost and
                // that frame is skipped, so conversion drops frames rather than queuing them.
                notifyAll();
            }

            if (_recorder != null)
            {
                _recorder.onPreviewFrame( data, camera );
            }

            // Handing the buffer back lets the camera fill it with the next frame; with buffered
            // callbacks, no queued buffer means no further frames.
            camera.addCallbackBuffer( _callbackBuffer );
        }
    }


    // Wait on a frame from Camera via _frameData, process it in _RGBA
    public void run()
    {
        // Sets the flag itself, so a thread started by start resumes the loop even after
        // takePicture cleared it.
        _processFrameThreadRun = true;
        while( _processFrameThreadRun )
        {
            synchronized( this )
            {
                try
                {
                    // Waits for onPreviewFrame or release to call notifyAll; an interrupt is
                    // logged and treated like a wake-up.
                    this.wait();
                }
                catch( InterruptedException e )
                {
                    Errors.handleException( null, e );
                }
            }
            // A release, or a newer thread from a later start, ends this one.
            if (!_processFrameThreadRun || _processFrameThread != Thread.currentThread())
            {
                break;
            }

            synchronized( _frameData )
            {
                // Holding _frameData keeps onPreviewFrame from overwriting the frame
                // mid-conversion; the camera's callback blocks on that lock meanwhile.
                processFrame( _frameData, _frameWidth, _frameHeight );
            }
        }
    }

    /**
     * Converts NV21 data of the given size into _RGBA and announces it with a camera:video:frame
     * event carrying the size and a running frame count.
     */
    private void processFrame( byte[] data, int width, int height )
    {
        synchronized( _RGBA )
        {
            try
            {
                ImageConversion.YUV_NV21_TO_RGB( _RGBA, data, width, height );
                // The count restarts at 0 on each initialise.
                ++_frameCount;

                CameraExtension.context.dispatchStatusEventAsync( "camera:video:frame",
                        CameraEvent.formatVideoFrameEvent( _frameWidth, _frameHeight, _frameCount ) );
            }
            catch (Exception e)
            {
                Errors.handleException( null, e );
            }
        }
    }


    /**
     * Only logs; frame data reaches this class through onPreviewFrame.
     */
    @Override
    public void onFrameAvailable( SurfaceTexture surfaceTexture )
    {
        Logger.d( TAG, "onFrameAvailable" );
    }






    //
    //
    // Recording Video
    //
    //

    private ICameraRecorder _recorder = null;


    /**
     * False when no recorder has been created.
     */
    public boolean isRecordingVideo()
    {
        return _recorder != null
                ? _recorder.isRecordingVideo()
                : false;
    }


    public boolean isRecordingVideoSupported()
    {
        return false;
    }


    public boolean startRecordingVideo( CaptureVideoRequest request )
    {
        Logger.d( TAG, String.format( "startRecordingVideo( %s )", request.toString() ) );

        boolean success = false;

        if (isRecordingVideoSupported())
        {
            if (!isRecordingVideo())
            {
                if (_camera != null)
                {
                    try
                    {
                        // The recorder is built around the open camera and device id, and
                        // onPreviewFrame also forwards every preview frame to it.
                        _recorder = new CameraMediaRecorder( _camera, _deviceId );
                        success = _recorder.startRecordingVideo( request, null );
                        if (success)
                        {
                            CameraExtension.context.dispatchStatusEventAsync( "video:record:started", "" );
                        }
                    }
                    catch (Exception e)
                    {
                        // On failure the partly started recorder is stopped and a video:error
                        // event is sent with 0 as the error code.
                        Errors.handleException( null, e );
                        stopRecordingVideo();
                        CameraExtension.context.dispatchStatusEventAsync( "video:error",
                                VideoRecordEvent.formatErrorForEvent( 0, e.getMessage() ) );
                    }
                }
            }
        }

        return success;
    }


    public boolean stopRecordingVideo()
    {
        boolean success = false;

        if (isRecordingVideoSupported())
        {
            if (isRecordingVideo())
            {
                try
                {
                    success = _recorder.stopRecordingVideo();
                    // Cleared only after a successful stop; if stopping throws, _recorder is kept
                    // and isRecordingVideo still consults it.
                    _recorder = null;
                }
                catch (Exception e)
                {
                    Errors.handleException( null, e );
                    CameraExtension.context.dispatchStatusEventAsync( "video:error",
                            VideoRecordEvent.formatErrorForEvent( 0, e.getMessage() ) );
                }
            }
        }

        // Re-enable the preview callback if needed
        if (_enableFrameBuffer)
        {
            // Runs whenever frames are enabled, recording or not: it reattaches this object as
            // preview callback, queues the buffer and restarts the preview.
            _camera.setPreviewCallback( this );
            _camera.addCallbackBuffer( _callbackBuffer );
            _camera.startPreview();
        }

        return success;
    }




    /**
     * Exceptions from the camera are swallowed and become a null result.
     */
    private Camera.Parameters getParameters()
    {
        Camera.Parameters params = null;
        try
        {
            if (_camera != null)
            {
                params = _camera.getParameters();
            }
        }
        catch (Exception e)
        {
        }
        // A null result means the camera could not be read. The device is reopened with the
        // settings stored by initialise, but this call still returns null, so callers must handle
        // a null result. Within initialise nothing is reopened: a failed read there fails
        // initialise, so each failure reopens the camera at most once.
        if (params == null && !_initialising)
        {
            CameraExtension.context.dispatchStatusEventAsync(
                    "camera:device:error",
                    CameraEvent.formatErrorForEvent( "Device is in an invalid state" ));
            release();
            initialise( _deviceId,
                    _enableFrameBuffer,
                    _previewMode,
                    _cameraMode,
                    _prepareForCapture );
        }
        return params;
    }


    //
    // Helper methods


    public static int processDeviceId( int deviceId )
    {
        // Only -1 is resolved, to the index of the first back-facing camera; with none, -1 is
        // returned and openCamera then uses Camera.open(). Other ids pass through unchecked.
        if (deviceId == -1)
        {
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i=0; i < numberOfCameras; i++)
            {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo( i, cameraInfo );
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                {
                    return i;
                }
            }
        }
        return deviceId;
    }


    /**
     * Opens the default camera through the -1 path.
     */
    public static Camera openCamera()
    {
        return openCamera( -1 );
    }


    /**
     * Returns null after sending camera:device:error when the camera cannot be opened, for example
     * when another client holds it.
     */
    public static Camera openCamera( int deviceId )
    {
        Camera cam = null;
        try
        {
            if (deviceId == -1)
            {
                cam = Camera.open();
            }
            else
            {
                cam = Camera.open( deviceId );
            }
        }
        catch (Exception e)
        {
            Errors.handleException( null, e );
            CameraExtension.context.dispatchStatusEventAsync(
                    "camera:device:error",
                    CameraEvent.formatErrorForEvent( e.getMessage() ) );
        }

        return cam;
    }



    /**
     * On failure the object is still returned, holding its default field values.
     */
    public static Camera.CameraInfo getCameraInfo( int deviceId )
    {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        try
        {
            Camera.getCameraInfo( deviceId, cameraInfo );
        }
        catch (Exception e)
        {
            Errors.handleException( null, e );
            CameraExtension.context.dispatchStatusEventAsync(
                    "camera:device:error",
                    CameraEvent.formatErrorForEvent( e.getMessage() ) );
        }

        return cameraInfo;
    }



    /**
     * Camera rotation transform
     * @param orientation
     */
    public void onOrientationChanged( int orientation )
    {
        try
        {
            // ORIENTATION_UNKNOWN arrives when the device lies flat; the last rotation is kept.
            if (orientation == ORIENTATION_UNKNOWN)
            {
                return;
            }

            if (_camera == null)
            {
                return;
            }

            // Rounds to the nearest multiple of 90: 130 becomes (175 / 90) * 90 = 90, and 350
            // becomes 360, which the modulo below folds back to the same result as 0.
            orientation = ((orientation + 45) / 90 * 90);

            int rotation = 0;
            // With a front sensor at 270 and the device at 90, rotation is (270 - 90 + 360) % 360
            // = 180; with a back sensor at 90 and the device at 90, it is (90 + 90) % 360 = 180.
            if (_cameraInfoFacing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                rotation = (_cameraInfoOrientation - orientation + 360) % 360;
            }
            else
            {
                rotation = (_cameraInfoOrientation + orientation) % 360;
            }

            // setRotation affects captured pictures, not the preview; a null params throws here
            // and is caught below.
            Camera.Parameters params = getParameters();
            params.setRotation( rotation );
            _camera.setParameters( params );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
    }







}
