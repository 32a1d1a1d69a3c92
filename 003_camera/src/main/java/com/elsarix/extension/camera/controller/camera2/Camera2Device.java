package com.elsarix.extension.camera.controller.camera2;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.ExifInterface;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Surface;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.controller.CameraParameters;
import com.elsarix.extension.camera.controller.CaptureImageRequest;
import com.elsarix.extension.camera.controller.CaptureVideoRequest;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.controller.ICameraDeviceModes;
import com.elsarix.extension.camera.controller.ICameraDeviceParameters;
import com.elsarix.extension.camera.controller.camera2.preview.imagereader.PreviewSurface;
import com.elsarix.extension.camera.controller.camera2.tasks.ProcessImageCaptureTask;
import com.elsarix.extension.camera.controller.camera2.utils.Camera2ModeUtils;
import com.elsarix.extension.camera.controller.camera2.utils.Camera2Utils;
import com.elsarix.extension.camera.events.CameraCaptureEvent;
import com.elsarix.extension.camera.events.CameraEvent;
import com.elsarix.extension.camera.utils.Errors;
import com.elsarix.extension.camera.utils.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@TargetApi( Build.VERSION_CODES.LOLLIPOP )
public class Camera2Device implements ICameraDevice, ICameraDeviceModes, ICameraDeviceParameters
{
    
    public static final String TAG = Camera2Device.class.getSimpleName();
    public static final int PREVIEW_FORMAT = ImageFormat.YUV_420_888;
    public static final int IMAGE_FORMAT = ImageFormat.JPEG;
    
    
    public Camera2Device( IExtensionContext extensionContext )
    {
        _extContext = extensionContext;
        _manager = (CameraManager) _extContext.getActivity().getSystemService( Context.CAMERA_SERVICE );
    }
    
    
    private IExtensionContext _extContext;
    
    
    //
    //  ICameraDevice
    
    /**
     * Initialise the device with the specified options
     *
     * @param deviceId  The device id to initialise
     * @param options   The initialisation options
     * @return Success
     */
    public boolean initialise( String deviceId, CameraParameters options )
    {
        Logger.d( TAG, "initialise( %s, [] )", deviceId );
        
        try {
            // Only one open per instance: a second call while a camera is held, or after release
            // cleared _manager, returns false.
            if (_manager != null && _camera == null) {
    
                //
                // Initialise the Camera
        
                _deviceId = deviceId;
                _options = options;
                
                _characteristics = _manager.getCameraCharacteristics( _deviceId );
                _sensorOrientation = _characteristics.get( CameraCharacteristics.SENSOR_ORIENTATION );
                
                // Requested modes are replaced by valid ones for this camera, so _options holds
                // the sizes actually used.
                _options.previewMode = Camera2ModeUtils.getValidPreviewMode( options.previewMode, _characteristics );
                _options.cameraMode  = Camera2ModeUtils.getValidCameraMode( options.cameraMode, _characteristics );
                Logger.d( TAG, "previewMode=%s", _options.previewMode.toString() );
                Logger.d( TAG, "cameraMode=%s", _options.cameraMode.toString() );
                

                _captureImageResult = new CaptureImageResult();
                
                
                //
                //  Initialise the camera session
                
                _thread = new HandlerThread( "dt_camera_background" );
                _thread.start();
                _handler = new Handler( _thread.getLooper() );
                
                _preview     = new PreviewSurface( _options.previewMode, _extContext, _handler );
    
                // maxImages of 1: only one JPEG can be held at a time, so each image must be
                // handed off before the next capture can deliver.
                _imageReader = ImageReader.newInstance( _options.cameraMode.width, _options.cameraMode.height, Camera2Device.IMAGE_FORMAT, 1 );
                _imageReader.setOnImageAvailableListener( _imageAvailableListener, _handler );
                    
                // Opening is asynchronous. Returning true only means the open was requested; the
                // session and "camera:ready" follow from _cameraStateCallback.
                _manager.openCamera( deviceId, _cameraStateCallback, _handler );
                return true;
                
            }
            
        } catch (SecurityException e) {
            Errors.handleException( e );
        } catch (Exception e) {
            Errors.handleException( e );
        }
        return false;
    }
    
    
    /**
     * Shutdown order: session, then device, then preview and reader surfaces, then the background
     * thread. The thread is joined last because the earlier steps may still post callbacks to it.
     */
    public void release()
    {
        Logger.d( TAG, "release()" );
        
        //
        //  release the preview session
        
        closeCameraCaptureSession();
        
        
        //
        //  close the Camera
        
        if (_camera != null)
        {
            try {
                _camera.close();
                _camera = null;
            } catch (Exception e) {
                Errors.handleException( e );
            }
        }
        
        
        //
        //  close preview
        
        if (_preview != null)
        {
            try {
                _preview.close();
                _preview = null;
            } catch (Exception e) {
                Errors.handleException( e );
            }
        }
        
        
        if (_imageReader != null)
        {
            try {
                // The listener is removed first so no image is handed to the handler while the
                // reader closes.
                _imageReader.setOnImageAvailableListener( null, null );
                _imageReader.close();
                _imageReader = null;
            } catch (Exception e) {
                Errors.handleException( e );
            }
        }
        
        
        try {
            // quitSafely lets messages already queued run before the looper stops; join waits for
            // that. _thread is null if initialise failed before creating it, and the exception is
            // caught here.
            _thread.quitSafely();
            _thread.join();
            _thread = null;
            _handler = null;
        } catch (Exception e) {
            Errors.handleException( e );
        }
        
        
        _manager = null;
    }
    
    
    //
    //  ICameraDeviceModes
    
        
        /**
         * Get the <code>ICameraDeviceModes</code> interface for the device
         *
         * @return <code>ICameraDeviceModes</code> interface
         */
        public ICameraDeviceModes modes()
        {
            return this;
        }
    
        /**
         * The list of preview modes supported by the device
         *
         * @return The list of preview modes
         */
        public ArrayList<CameraMode> getPreviewModes()
        {
            Logger.d( TAG, "getPreviewModes()" );
            
            ArrayList<CameraMode> modes = new ArrayList<CameraMode>();
            try {
                modes = Camera2ModeUtils.getPreviewModes( _characteristics );
            } catch (Exception e) {
                Errors.handleException( e );
            }
            return modes;
        }
    
        /**
         * The list of camera modes supported by the device
         *
         * @return The list of camera modes
         */
        public ArrayList<CameraMode> getCameraModes()
        {
            Logger.d( TAG, "getPreviewModes()" );
            
            ArrayList<CameraMode> modes = new ArrayList<CameraMode>();
            try {
                modes = Camera2ModeUtils.getCameraModes( _characteristics );
            } catch (Exception e) {
                Errors.handleException( e );
            }
            return modes;
        }
    
        /**
         * Test if the preview mode is supported
         *
         * @param previewMode   The preview mode to test
         * @return TRUE - if the preview mode is supported
         */
        public boolean isPreviewModeSupported( CameraMode previewMode )
        {
            Logger.d( TAG, "isPreviewModeSupported( %s )", previewMode.toString() );
            
            CameraMode m = null;
            try {
                m = Camera2ModeUtils.getPreviewMode( previewMode, _characteristics );
            } catch (Exception e) {
                Errors.handleException( e );
            }
            return (m != null);
        }
    
        /**
         * Test if the camera mode is supported
         *
         * @param cameraMode    The camera mode to test
         * @return TRUE - if the camera mode is supported
         */
        public boolean isCameraModeSupported( CameraMode cameraMode )
        {
            Logger.d( TAG, "isCameraModeSupported( %s )", cameraMode.toString() );
            
            CameraMode m = null;
            try {
                m = Camera2ModeUtils.getCameraMode( cameraMode, _characteristics );
            } catch (Exception e) {
                Errors.handleException( e );
            }
            return (m != null);
        }
    
    
        /**
         * Set the preview mode for the camera
         *
         * @param previewMode   The preview mode to set, this must be within the list of valid preview modes
         * @return TRUE if successful, FALSE if there was a problem setting the mode
         */
        public boolean setPreviewMode( CameraMode previewMode )
        {
            Logger.d( TAG, "setPreviewMode( %s )", previewMode.toString() );
            
            // The mode is checked before anything is torn down, so an unsupported mode leaves the
            // running preview untouched.
            if (isPreviewModeSupported( previewMode ))
            {
                try {
                    _options.previewMode = Camera2ModeUtils.getValidPreviewMode( previewMode, _characteristics );
    
    
                    //
                    //  reset the preview

                    closeCameraCaptureSession();

                    if (_preview != null)
                    {
                        _preview.close();
                    }
                    _preview = new PreviewSurface( _options.previewMode, _extContext, _handler );

                    // A new session also means a new preview builder, so flash, focus, exposure
                    // and white balance settings return to the template defaults.
                    createCameraCaptureSession();
                    
                    return true;
                    
                } catch (Exception e) {
                    Errors.handleException( e );
                }
            }
            return false;
        }
    
        /**
         * Set the camera mode for the camera
         *
         * @param cameraMode   The camera mode to set, this must be within the list of valid camera modes
         * @return TRUE if successful, FALSE if there was a problem setting the mode
         */
        public boolean setCameraMode( CameraMode cameraMode )
        {
            Logger.d( TAG, "setCameraMode( %s )", cameraMode.toString() );
            
            if (isCameraModeSupported( cameraMode ))
            {
                try {
                    _options.cameraMode  = Camera2ModeUtils.getValidCameraMode( cameraMode, _characteristics );
                    
                    
                    //
                    //  reset the image reader
                    
                    closeCameraCaptureSession();

                    if (_imageReader != null)
                    {
                        _imageReader.close();
                    }

                    _imageReader = ImageReader.newInstance( _options.cameraMode.width, _options.cameraMode.height, Camera2Device.IMAGE_FORMAT, 1 );
                    _imageReader.setOnImageAvailableListener( _imageAvailableListener, _handler );

                    createCameraCaptureSession();
                    
                    return true;
                    
                } catch (Exception e) {
                    Errors.handleException( e );
                }
            }
            return false;
        }
    
    
    
    //
    //  ICameraDeviceParameters
    
    /**
     * Get the parameters interface for setting the camera parameters such as flash mode, torch, zoom, etc.
     *
     * @return <code>ICameraDeviceParameters</code> interface
     */
    public ICameraDeviceParameters parameters()
    {
        return this;
    }
    
    
    
    //
    //  Preview
    
        
        /**
         * Return the preview frame buffer length
         *
         * @return frame buffer length in bytes
         */
        public int getFrameBufferLength()
        {
            return _preview.getFrameBufferLength();
        }
        
        /**
         * Get the preview frame bytes from the camera. The buffer passed will have the
         * frame bytes copied into it.
         *
         * @param destination   The destination buffer to receive the bytes
         * @return TRUE if the buffer contains the frame bytes, FALSE ow.
         */
        public boolean getFrameBytes( ByteBuffer destination )
        {
            return _preview.getFrameBytes( destination );
        }
        
        
        
        
        ///////////////////////////////////////////////////////////////////////
        //
        //
        //  Image Capture
        //
        //
        
        private CaptureImageRequest _captureImageRequest;
        private CaptureImageResult  _captureImageResult;
        
        /**
         * Capture an image from the camera
         *
         * @return TRUE if the camera is available for capturing and the request was
         * made, FALSE if the camera was not ready to capture, e.g. already
         * capturing
         */
        public boolean captureImage( CaptureImageRequest imageRequest )
        {
            Logger.d( TAG, "captureImage( %s )", imageRequest.toString() );
            
            // Only one capture at a time. Any state other than preview means a capture or
            // adjustment wait is in progress.
            if (_state != STATE_PREVIEW)
            {
                Logger.d( TAG, "captureImage: capture already in process" );
                return false;
            }
    
            // The request is stored before the session check, so getCapturedImage and the image
            // task read this request even if the call returns false.
            _captureImageRequest = imageRequest;
            if (_captureSession != null)
            {
                if (imageRequest.waitForAdjustments)
                {
                    //
                    //  Need to lock exposure and focus etc and wait for a succesful measurement
            
                    startTimerLocked();
                    lockAdjustments();
                }
                else
                {
                    //
                    //  Have to capture immediately
            
                    captureStillPicture();
                }
                return true;
            }
            return false;
        }
        
        
        /**
         * Return the bitmap data of the last captured image, adding the image file
         * to the gallery first if the request asked to save to the camera roll.
         *
         * @return The Bitmap
         */
        public Bitmap getCapturedImage()
        {
            // The file is registered in the gallery on every call while the request has
            // saveToCameraRoll set, not once per capture.
            if (_captureImageRequest.saveToCameraRoll)
            {
                //
                //  Save the bitmap to the gallery
                try
                {
                    ContentValues values = new ContentValues();
                    // Registers the existing file path written by the capture task; no image bytes
                    // are copied here.
                    values.put( MediaStore.Images.Media.DATA, _captureImageResult.getFilename() );
                    values.put( MediaStore.Images.Media.MIME_TYPE, "image/jpeg" );
    
                    _extContext.getActivity().getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
                }
                catch (Exception e)
                {
                    Errors.handleException( e );
                }
            }
            
            return _captureImageResult.getBitmap();
        }
        
        
        /**
         * Free the memory associated with the captured image.
         */
        public void releaseCapturedImage()
        {
            _captureImageResult.release();
        }


        /**
         * Return the width of the captured image.
         *
         * @return The width of the image
         */
        public int getCapturedImageWidth()
        {
            Logger.d( TAG, "getCapturedImageWidth()=%d", _captureImageResult.getWidth() );
            // The size comes from the decoded bitmap, so getCapturedImage data must still be held;
            // after releaseCapturedImage this may fail.
            return _captureImageResult.getBitmap().getWidth();
        }


        /**
         * Return the height of the last captured image
         *
         * @return The height of the image
         */
        public int getCapturedImageHeight()
        {
            Logger.d( TAG, "getCapturedImageHeight()=%d", _captureImageResult.getHeight() );
            return _captureImageResult.getBitmap().getHeight();
        }


        public int getCapturedImageOrientation()
        {
            Logger.d( TAG, "getCapturedImageOrientation()=%d", _captureImageResult.getOrientation() );
            return _captureImageResult.getOrientation();
        }



    //
    //
    //  Video Capture
    //
    //
    
        /**
         * Test if video recording is supported by the device.
         *
         * @return Supported
         */
        public boolean isRecordingVideoSupported()
        {
            return false;
        }
        
        /**
         * Test if video recording is currently in progress
         *
         * @return TRUE if currently recording
         */
        public boolean isRecordingVideo()
        {
        
            return false;
        }
    
        /**
         * Video recording is not supported by this device implementation.
         *
         * @return FALSE
         */
        public boolean startRecordingVideo(CaptureVideoRequest captureVideoRequest)
        {
            
            return false;
        }
    
        /**
         * Video recording is not supported by this device implementation.
         *
         * @return FALSE
         */
        public boolean stopRecordingVideo()
        {
            
            return false;
        }
    
    
    //
    //  Flash and Torch
    
        private String _currentFlashMode = "auto";
        
        /**
         * Test if the device supports flash mode setting
         *
         * @return Supported
         */
        public boolean isFlashSupported()
        {
            if (_characteristics != null)
            {
                return _characteristics.get( CameraCharacteristics.FLASH_INFO_AVAILABLE );
            }
        
            return false;
        }
    
        /**
         * Change the setting of the flash on the current camera mode.
         *
         * @param flashMode One of the flash modes to set
         */
        public boolean setFlashMode( String flashMode )
        {
            Logger.d( TAG, "setFlashMode( %s )", flashMode );
        
            _currentFlashMode = flashMode;
            
            //
            //  We need to get the current values of the builder to determine the state for torch.
            //  Torch is a continuous thing and changing the flash mode to auto for example
            //  will switch it off. So we have to reset our builder and wait a few frames before
            //  trying again.
            int currentMode = _previewRequestBuilder.get( CaptureRequest.FLASH_MODE );
            // The builder's FLASH_MODE is unboxed into an int, so it must be set before this call;
            // a builder from TEMPLATE_PREVIEW normally has it.
            if (currentMode == CaptureRequest.FLASH_MODE_TORCH)
            {
                Logger.d( TAG, "disabling torch mode" );
                
                _previewRequestBuilder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON );
                _previewRequestBuilder.set( CaptureRequest.FLASH_MODE,      CaptureRequest.FLASH_MODE_OFF );
                try {
                    _captureSession.setRepeatingRequest( _previewRequestBuilder.build(), _captureCallback, _handler );
                    _handler.postDelayed(
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // This call runs on the handler thread, and its return value
                                    // is lost. The outer call returns false even though the mode
                                    // will be applied.
                                    setFlashMode( flashMode );
                                }
                            },
                            100
                    );
                } catch (Exception e) {
                    Errors.handleException( e );
                }
            }
            else
            {
                // Flash modes other than torch are set through AE modes and need the matching AE
                // mode listed in CONTROL_AE_AVAILABLE_MODES; "off" and "torch" only need a flash
                // unit. An unknown mode string returns false and leaves the builder unchanged.
                if (setFlashMode( flashMode, _previewRequestBuilder ))
                {
                    try {
                        _captureSession.setRepeatingRequest( _previewRequestBuilder.build(), _captureCallback, _handler );
                    } catch (Exception e) {
                        Errors.handleException( e );
                    }
                    return true;
                }
            }
            
            return false;
        }
        
        
        private boolean setFlashMode( String flashMode, CaptureRequest.Builder builder )
        {
            if (isFlashSupported())
            {
                if (flashMode.equals( "auto" ))
                {
                    if (contains( _characteristics.get( CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES ), CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH ))
                    {
                        builder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH );
                        // With an auto-flash AE mode, FLASH_MODE must be OFF so the AE routine
                        // controls the flash; the same holds for the always-flash and red-eye
                        // modes.
                        builder.set( CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF );
                        return true;
                    }
                }
                else if (flashMode.equals( "on" ))
                {
                    if (contains( _characteristics.get( CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES ), CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH ))
                    {
                        builder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH );
                        builder.set( CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF );
                        return true;
                    }
                }
                else if (flashMode.equals( "off" ))
                {
                    builder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON );
                    builder.set( CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF );
                    return true;
                }
                else if (flashMode.equals( "red-eye" ))
                {
                    if (contains( _characteristics.get( CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES ), CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE ))
                    {
                        builder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE );
                        builder.set( CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF );
                        return true;
                    }
                }
                else if (flashMode.equals( "torch" ))
                {
                    builder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON );
                    builder.set( CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH );
                    return true;
                }
            }
            return false;
        }
    
    
        /**
         * Test if the torch is supported by the device.
         *
         * @return Supported
         */
        public boolean isTorchSupported()
        {
            if (_characteristics != null)
            {
                return _characteristics.get( CameraCharacteristics.FLASH_INFO_AVAILABLE );
            }
        
            return false;
        }
    
    
    //
    //  Focus

        private String _currentFocusMode = "focus:mode:continuous";
    
    
        /**
         * Tests if the requested focus mode is supported on the device.
         *
         * @param focusMode The focus mode to test
         * @return Supported
         */
        public boolean isFocusSupported( String focusMode )
        {
            Logger.d( TAG, "isFocusSupported( %s )", focusMode );
        
            if (focusMode.equals( "focus:mode:auto" ))
            {
                return contains( _characteristics.get( CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES ), CaptureRequest.CONTROL_AF_MODE_AUTO );
            }
            else if (focusMode.equals( "focus:mode:continuous" ))
            {
                return contains( _characteristics.get( CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES ), CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE );
            }
            else if (focusMode.equals( "focus:mode:locked" ))
            {
                return true;
            }
            
            return false;
        }
    
        /**
         * Set the mode of the currently active focus point.
         *
         * @param focusMode The mode to set the focus
         */
        public boolean setFocusMode( String focusMode )
        {
            Logger.d( TAG, "setFocusMode( %s )", focusMode );
            
            if (setFocusMode( focusMode, _previewRequestBuilder ))
            {
                _currentFocusMode = focusMode;
    
                try {
                    if (_captureSession != null)
                    {
                        Logger.d( TAG, "setFocusMode: reset request" );
                        
                        // The AF trigger goes out once, in a single request; the repeating request
                        // then carries none, so a scan it starts can settle.
                        _captureSession.capture( _previewRequestBuilder.build(), _captureCallback, _handler );
                        _previewRequestBuilder.set( CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE );
                        _captureSession.setRepeatingRequest( _previewRequestBuilder.build(), _captureCallback, _handler );
                    }
                } catch (Exception e) {
                    Errors.handleException( e );
                }
                
                return true;
            }
            
            return false;
        }
    
    
        private boolean setFocusMode( String focusMode, CaptureRequest.Builder captureRequest )
        {
            if (isFocusSupported( focusMode ) && captureRequest != null)
            {
                // Any AF trigger still running is cancelled first, so changing mode does not
                // inherit a half-finished focus scan.
                captureRequest.set( CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL );
            
                if (focusMode.equals( "focus:mode:auto" ))
                {
                    captureRequest.set( CaptureRequest.CONTROL_AF_MODE,    CaptureRequest.CONTROL_AF_MODE_AUTO );
                    // In auto mode a single focus scan is started right away; setFocusMode sends
                    // the START trigger once and then takes it out of the preview request.
                    captureRequest.set( CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START );
                }
                else if (focusMode.equals( "focus:mode:continuous" ))
                {
                    captureRequest.set( CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE );
                }
                else if (focusMode.equals( "focus:mode:locked" ))
                {
                    // "locked" turns AF off, so the lens stays where it is. isFocusSupported
                    // always allows this mode.
                    captureRequest.set( CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF );
                }
            
                return true;
            }
            return false;
        }
    
    
        /**
         * Set the focus region at the specified point, if the device supports
         * auto-focus regions.
         *
         * @param focusPointNormalisedX The x position of the focus point
         * @param focusPointNormalisedY The y position of the focus point
         * @return Successfully set
         */
        public boolean setFocusPoint( double focusPointNormalisedX, double focusPointNormalisedY )
        {
            Logger.d( TAG, "setFocusPoint( %f, %f )", focusPointNormalisedX, focusPointNormalisedY );
        
            if (setFocusPoint( focusPointNormalisedX, focusPointNormalisedY, _previewRequestBuilder ))
            {
                try {
                    _captureSession.setRepeatingRequest( _previewRequestBuilder.build(), _captureCallback, _handler );
                } catch (Exception e) {
                    Errors.handleException( e );
                }
                return true;
            }
        
            return false;
        }
    
        private boolean setFocusPoint( double focusPointNormalisedX, double focusPointNormalisedY, CaptureRequest.Builder requestBuilder )
        {
            // CONTROL_MAX_REGIONS_AF is unboxed here; zero means the device cannot take focus
            // regions and nothing is set.
            int maxRegionsAf = _characteristics.get( CameraCharacteristics.CONTROL_MAX_REGIONS_AF );
            if (maxRegionsAf > 0)
            {
                MeteringRectangle[] focusAreas = new MeteringRectangle[1];
                // Weight 1000 is the maximum metering weight.
                focusAreas[0] = new MeteringRectangle( areaAround( focusPointNormalisedX, focusPointNormalisedY ), MeteringRectangle.METERING_WEIGHT_MAX );
                requestBuilder.set( CaptureRequest.CONTROL_AF_REGIONS, focusAreas );
                return true;
            }
            return false;
        }
        
        /**
         * The normalised point is placed on the sensor's active array, and the area is a tenth of
         * the array wide and high round it, kept inside the array. Example: a point of (0.5, 0.5)
         * on a 4000x3000 array gives the rectangle 1800,1350 to 2200,1650.
         */
        private Rect areaAround( double normalisedX, double normalisedY )
        {
            Rect sensor = _characteristics.get( CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE );
            int x = (int)(normalisedX * sensor.width()), y = (int)(normalisedY * sensor.height());
            return new Rect( Math.max( x - sensor.width() / 20, 0 ), Math.max( y - sensor.height() / 20, 0 ),
                             Math.min( x + sensor.width() / 20, sensor.width() ), Math.min( y + sensor.height() / 20, sensor.height() ) );
        }
        
        
        
    //
    //  white balance
    
        private String _currentWhiteBalanceMode = "white:balance:mode:continuous";
    
        /**
         * Tests if the requested white balance mode is supported on the device.
         *
         * @param whiteBalanceMode The white balance mode to test
         * @return Supported
         */
        public boolean isWhiteBalanceSupported( String whiteBalanceMode )
        {
            Logger.d( TAG, "isWhiteBalanceSupported( %s )", whiteBalanceMode );
    
            if (whiteBalanceMode.equals( "white:balance:mode:auto" ))
            {
                return contains( _characteristics.get( CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES ), CaptureRequest.CONTROL_AWB_MODE_AUTO );
            }
            else if (whiteBalanceMode.equals( "white:balance:mode:continuous" ))
            {
                // Continuous white balance uses the same AWB_MODE_AUTO as "auto". The two differ
                // only in the one-shot lock applied in the capture callback.
                return contains( _characteristics.get( CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES ), CaptureRequest.CONTROL_AWB_MODE_AUTO );
            }
            else if (whiteBalanceMode.equals( "white:balance:mode:locked" ))
            {
                // CONTROL_AWB_LOCK_AVAILABLE only exists from API 23 (M); on older devices the
                // lock is assumed to work.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    return _characteristics.get( CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE );
                }
                return true;
            }
            return false;
        }
    
        /**
         * Set the mode of the white balance control
         *
         * @param whiteBalanceMode The mode to set the white balance
         */
        public boolean setWhiteBalanceMode( String whiteBalanceMode )
        {
            Logger.d( TAG, "setWhiteBalanceMode( %s )", whiteBalanceMode );
            
            if (setWhiteBalanceMode( whiteBalanceMode, _previewRequestBuilder ))
            {
                _currentWhiteBalanceMode = whiteBalanceMode;

                try {
                    _captureSession.setRepeatingRequest( _previewRequestBuilder.build(), _captureCallback, _handler );
                } catch (Exception e) {
                    Errors.handleException( e );
                }
                
                return true;
            }
            
            return false;
        }
    
    
        private boolean setWhiteBalanceMode( String whiteBalanceMode, CaptureRequest.Builder requestBuilder )
        {
            if (isWhiteBalanceSupported( whiteBalanceMode ))
            {
                if (whiteBalanceMode.equals( "white:balance:mode:auto" ))
                {
                    // The lock is cleared so a previous "locked" or one-shot auto lock is released
                    // and AWB measures again.
                    requestBuilder.set( CaptureRequest.CONTROL_AWB_LOCK, false );
                    requestBuilder.set( CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO );
                    return true;
                }
                else if (whiteBalanceMode.equals( "white:balance:mode:continuous" ))
                {
                    requestBuilder.set( CaptureRequest.CONTROL_AWB_LOCK, false );
                    requestBuilder.set( CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO );
                    return true;
                }
                else if (whiteBalanceMode.equals( "white:balance:mode:locked" ))
                {
                    // Only the lock is set; the AWB mode stays as it was.
                    requestBuilder.set( CaptureRequest.CONTROL_AWB_LOCK, true );
                    return true;
                }
            }
            return false;
        }

    
    
    
    //
    //  Exposure

        private String _currentExposureMode = "exposure:mode:continuous";

        private static final long PRECAPTURE_TIMEOUT_MS = 5000;
        private long mCaptureTimer;


        /**
         * Tests if the requested exposure mode is supported on the device.
         *
         * @param exposureMode The exposure to test
         * @return Supported
         */
        public boolean isExposureSupported( String exposureMode )
        {
            Logger.d( TAG, "isExposureSupported( %s )", exposureMode );

            if (exposureMode.equals( "exposure:mode:auto" ))
            {
                return contains( _characteristics.get( CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES ), CaptureRequest.CONTROL_AE_MODE_ON );
            }
            else if (exposureMode.equals( "exposure:mode:continuous" ))
            {
                // Continuous exposure uses the same AE_MODE_ON as "auto". The two differ only in
                // the one-shot lock applied in the capture callback.
                return contains( _characteristics.get( CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES ), CaptureRequest.CONTROL_AE_MODE_ON );
            }
            else if (exposureMode.equals( "exposure:mode:locked" ))
            {
                // CONTROL_AE_LOCK_AVAILABLE only exists from API 23 (M); on older devices the lock
                // is assumed to work.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    return _characteristics.get( CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE );

                return true;
            }
            return false;
        }

        /**
         * Set the mode of the exposure control
         *
         * @param exposureMode The mode to set the exposure control
         */
        public boolean setExposureMode( String exposureMode )
        {
            Logger.d( TAG, "setExposureMode( %s )", exposureMode );

            if (setExposureMode( exposureMode, _previewRequestBuilder ))
            {
                _currentExposureMode = exposureMode;

                try {
                    _captureSession.setRepeatingRequest( _previewRequestBuilder.build(), _captureCallback, _handler );
                } catch (Exception e) {
                    Errors.handleException( e );
                }

                return true;
            }

            return false;
        }


        private boolean setExposureMode( String exposureMode, CaptureRequest.Builder requestBuilder )
        {
            if (isExposureSupported( exposureMode ))
            {
                if (exposureMode.equals( "exposure:mode:auto" ))
                {
                    // The lock is cleared so a previous "locked" or one-shot auto lock is released
                    // and AE measures again.
                    requestBuilder.set( CaptureRequest.CONTROL_AE_LOCK, false );
                    requestBuilder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON );
                    return true;
                }
                else if (exposureMode.equals( "exposure:mode:continuous" ))
                {
                    requestBuilder.set( CaptureRequest.CONTROL_AE_LOCK, false );
                    requestBuilder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON );
                    return true;
                }
                else if (exposureMode.equals( "exposure:mode:locked" ))
                {
                    // Only the lock is set; the AE mode is left as it was, so flash AE modes are
                    // kept.
                    requestBuilder.set( CaptureRequest.CONTROL_AE_LOCK, true );
                    return true;
                }
            }
            return false;
        }


        /**
         * Set the exposure region at the specified point, if the device supports
         * auto-exposure regions.
         *
         * @param exposurePointNormalisedX The x position of the exposure point
         * @param exposurePointNormalisedY The y position of the exposure point
         * @return Successfully set
         */
        public boolean setExposurePoint( double exposurePointNormalisedX, double exposurePointNormalisedY )
        {
            Logger.d( TAG, "setExposurePoint( %f, %f )", exposurePointNormalisedX, exposurePointNormalisedY );

            if (setExposurePoint( exposurePointNormalisedX, exposurePointNormalisedY, _previewRequestBuilder ))
            {
                try {
                    _captureSession.setRepeatingRequest( _previewRequestBuilder.build(), _captureCallback, _handler );
                } catch (Exception e) {
                    Errors.handleException( e );
                }
                return true;
            }

            return false;
        }

        private boolean setExposurePoint( double exposurePointNormalisedX, double exposurePointNormalisedY, CaptureRequest.Builder requestBuilder )
        {
            int maxRegionsAe = _characteristics.get( CameraCharacteristics.CONTROL_MAX_REGIONS_AE );
            if (maxRegionsAe > 0)
            {
                MeteringRectangle[] exposureAreas = new MeteringRectangle[1];
                // The same area round the point as the focus point's.
                exposureAreas[0] = new MeteringRectangle( areaAround( exposurePointNormalisedX, exposurePointNormalisedY ), MeteringRectangle.METERING_WEIGHT_MAX );
                requestBuilder.set( CaptureRequest.CONTROL_AE_REGIONS, exposureAreas );
                return true;
            }
            return false;
        }




    /**
     * Test if an array of settings <code>mode</code> contains value
     *
     * @param modes The modes array
     * @param value The value to test
     * @return Contains
     */
    private static boolean contains( int[] modes, int value )
    {
        if (modes == null)
            return false;

        // Linear scan; a null array, such as a missing characteristic, counts as not containing
        // the value.
        for (int i : modes)
        {
            if (i == value)
            {
                return true;
            }
        }
        return false;
    }
    
    
    //
    //  INTERNALS
    
        private String _deviceId;
        private CameraParameters _options;
        private CameraCharacteristics _characteristics;
        private int _sensorOrientation;
        
        
        private Handler       _handler = null;
        private HandlerThread _thread  = null;
        private CameraDevice  _camera = null;
        private CameraCaptureSession _captureSession = null;
        
        
        private CameraManager _manager;
        
        /**
         * Starts at 0, STATE_PREVIEW. STATE_WAITING_PRECAPTURE and STATE_WAITING_NON_PRECAPTURE
         * are never set in this class.
         */
        private int _state;
        private static final int STATE_PREVIEW = 0;
        private static final int STATE_WAITING_ADJUSTMENTS = 1;
        private static final int STATE_WAITING_PRECAPTURE = 2;
        private static final int STATE_WAITING_NON_PRECAPTURE = 3;
        private static final int STATE_PICTURE_TAKEN = 4;
        
        
        private PreviewSurface _preview = null;
        private ImageReader _imageReader = null;
        private CaptureRequest _previewRequest;
        private CaptureRequest.Builder _previewRequestBuilder = null;
        
        
        /**
         * Repeating and in-flight captures are stopped before closing. The field is cleared only
         * on success, so after a failure it still holds the old session.
         */
        private void closeCameraCaptureSession()
        {
            Logger.d( TAG, "closeCameraCaptureSession()" );
            
            if (_captureSession != null)
            {
                try {
                    _captureSession.abortCaptures();
                    _captureSession.stopRepeating();
                    _captureSession.close();
                    _captureSession = null;
                } catch (Exception e) {
                    Errors.handleException( e );
                }
            }
        }
        
        
        /**
         * Builds a fresh preview request for the current preview surface and opens a session with
         * both the preview and image reader surfaces. Both must exist at this point: getSurface is
         * called before the null checks, so those checks only log. The session callback runs on
         * the camera handler's thread.
         */
        private void createCameraCaptureSession()
        {
            Logger.d( TAG, "createCameraCaptureSession()" );
            
            try {
                // A new builder discards any earlier flash, focus, exposure and white balance
                // settings on the preview request; the _current* fields keep their values but are
                // not reapplied here.
                _previewRequestBuilder = _camera.createCaptureRequest( CameraDevice.TEMPLATE_PREVIEW );
                _previewRequestBuilder.addTarget( _preview.getSurface() );
                
                if (_preview == null)
                {
                    Logger.d( TAG, "ERROR::PREVIEW IS NULL" );
                }
                if (_preview.getSurface() == null)
                {
                    Logger.d( TAG, "ERROR::PREVIEW SURFACE IS NULL" );
                }
                if (_imageReader.getSurface() == null)
                {
                    Logger.d( TAG, "ERROR::IMAGE READER SURFACE IS NULL" );
                }
                
                List<Surface> outputSurfaces = Arrays.asList( _preview.getSurface(), _imageReader.getSurface() );
                // The session is only ready when _captureSessionStateCallback.onConfigured runs;
                // until then _captureSession stays null.
                _camera.createCaptureSession( outputSurfaces, _captureSessionStateCallback, _handler );
                
            } catch (Exception e) {
                Errors.handleException( e );
            }
        }
        
        
        /**
         * Triggers focus lock and the AE precapture sequence with one request built from the
         * preview builder; the builder's triggers then go back to IDLE, so the repeating preview
         * request does not start them again with every frame.
         */
        private void lockAdjustments()
        {
            Logger.d( TAG, "lockAdjustments()" );
            
            try {
                //
                //  Tell the camera to lock focus.
                _previewRequestBuilder.set( CaptureRequest.CONTROL_AF_TRIGGER,           CaptureRequest.CONTROL_AF_TRIGGER_START );
                //
                //  Trigger the auto-exposure precapture sequence
                _previewRequestBuilder.set( CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START );
               
                
                // The state is set before the triggers are sent, so the first result already
                // carrying them is evaluated by the adjustment wait.
                _state = STATE_WAITING_ADJUSTMENTS;
                sendTriggersOnce();
                
            } catch (CameraAccessException e) {
                // The app is told, and the camera goes back to preview for the next capture.
                Errors.handleException( e );
                _extContext.dispatchEvent( "image:capture:error", CameraCaptureEvent.formatForErrorEvent( e.getMessage() ) );
                unlockAdjustments();
            }
        }
        
        
        /**
         * Sends the builder's focus and precapture triggers in one request, then sets them back to
         * IDLE, so the repeating preview request does not send them again with every frame.
         */
        private void sendTriggersOnce() throws CameraAccessException
        {
            _captureSession.capture( _previewRequestBuilder.build(), _captureCallback, _handler );
            _previewRequestBuilder.set( CaptureRequest.CONTROL_AF_TRIGGER,           CaptureRequest.CONTROL_AF_TRIGGER_IDLE );
            _previewRequestBuilder.set( CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE );
        }
        
        
        // *CALLED FROM HANDLER THREAD            
        private void unlockAdjustments()
        {
            Logger.d( TAG, "unlockAdjustments()" );
            
            try {
                
                //
                //  Reset the auto-focus trigger
                
                _previewRequestBuilder.set( CaptureRequest.CONTROL_AF_TRIGGER,           CaptureRequest.CONTROL_AF_TRIGGER_CANCEL );
                //
                //  After this, the camera will go back to the normal state of preview.
                _previewRequestBuilder.set( CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL );
                
                // The state returns to preview before the repeating request is resubmitted, so
                // results from the new request are handled as preview results.
                _state = STATE_PREVIEW; // reset to preview
                
                // The cancel goes out once, in a single request, like the triggers it cancels.
                sendTriggersOnce();
                
                
                //
                //  Start the preview again
                
                _captureSession.setRepeatingRequest( _previewRequestBuilder.build(), _captureCallback, _handler );
                
            } catch (Exception e) {
                // If the preview cannot restart, the session is closed and an error event is
                // dispatched, so the app does not wait on a dead preview.
                Errors.handleException( e );
                closeCameraCaptureSession();
                _extContext.dispatchEvent( "camera:device:error", CameraEvent.formatErrorForEvent(e.getMessage()) );
            }
        }
        
        
        
        private void captureStillPicture()
        {
            Logger.d( TAG, "captureStillPicture()" );
            
            try {
                if (null == _camera || null == _extContext.getActivity()) {
                    return;
                }
                
                // The state changes before the request is built, so captureImage refuses new
                // requests and the capture callback stops reacting to adjustment results while
                // this shot is in flight.
                _state = STATE_PICTURE_TAKEN;
                
                // This is the CaptureRequest.Builder that we use to take a picture.
                CaptureRequest.Builder captureBuilder = _camera.createCaptureRequest( CameraDevice.TEMPLATE_STILL_CAPTURE );
                captureBuilder.addTarget( _imageReader.getSurface() );
    
                // The still template starts from its own defaults. Copying AF/AE/AWB modes and
                // regions keeps the shot consistent with what the user set on the preview.
                transferPreviewSettingsToBuilder( captureBuilder );
                
                // Orientation
                int rotation = _extContext.getActivity().getWindowManager().getDefaultDisplay().getRotation();
                // JPEG_ORIENTATION combines the current display rotation with the sensor mounting
                // angle, so the encoded image matches how the device is held.
                captureBuilder.set( CaptureRequest.JPEG_ORIENTATION, Camera2Utils.getOrientation( rotation, _sensorOrientation ) );
    
                // The rotation is written into the JPEG request, so the result's orientation is
                // reset to normal to avoid rotating the image twice.
                _captureImageResult.setOrientation( ExifInterface.ORIENTATION_NORMAL );

                CameraCaptureSession.CaptureCallback CaptureCallback
                        = new CameraCaptureSession.CaptureCallback()
                {
    
                    @Override
                    public void onCaptureCompleted(
                            CameraCaptureSession session,
                            CaptureRequest request,
                            TotalCaptureResult result)
                    {
                        // After the still frame completes, the AF and precapture triggers are
                        // cancelled and the state goes back to preview, allowing the next
                        // captureImage.
                        unlockAdjustments();
                    }
                    
                    @Override
                    public void onCaptureFailed(
                            CameraCaptureSession session,
                            CaptureRequest request,
                            CaptureFailure failure)
                    {
                        // A failed shot brings no image: the app is told, and the camera goes
                        // back to preview for the next captureImage.
                        _extContext.dispatchEvent( "image:capture:error", CameraCaptureEvent.formatForErrorEvent( "capture failed" ) );
                        unlockAdjustments();
                    }
                    
                };
                
                // Only the image reader surface is a target, so this single capture feeds
                // _imageAvailableListener and not the preview.
                _captureSession.capture( captureBuilder.build(), CaptureCallback, _handler );
                
            } catch (Exception e) {
                Errors.handleException( e );
                // As with a failed shot, the app is told and the camera goes back to preview.
                _extContext.dispatchEvent( "image:capture:error", CameraCaptureEvent.formatForErrorEvent( e.getMessage() ) );
                unlockAdjustments();
            }
        }
        
        
        private void transferPreviewSettingsToBuilder( CaptureRequest.Builder builder )
        {
            //
            //  Copy the settings from the preview request to ensure settings are correct when capturing image
            
            builder.set( CaptureRequest.CONTROL_AF_MODE,      _previewRequestBuilder.get( CaptureRequest.CONTROL_AF_MODE ) );
            builder.set( CaptureRequest.CONTROL_AE_MODE,      _previewRequestBuilder.get( CaptureRequest.CONTROL_AE_MODE ) );
            builder.set( CaptureRequest.CONTROL_AWB_MODE,     _previewRequestBuilder.get( CaptureRequest.CONTROL_AWB_MODE ) );

            builder.set( CaptureRequest.CONTROL_AF_REGIONS,   _previewRequestBuilder.get( CaptureRequest.CONTROL_AF_REGIONS ) );
            builder.set( CaptureRequest.CONTROL_AE_REGIONS,   _previewRequestBuilder.get( CaptureRequest.CONTROL_AE_REGIONS ) );
            builder.set( CaptureRequest.CONTROL_AWB_REGIONS,  _previewRequestBuilder.get( CaptureRequest.CONTROL_AWB_REGIONS ) );
        }


        private void startTimerLocked()
        {
            mCaptureTimer = SystemClock.elapsedRealtime();
        }
        
        // *CALLED FROM HANDLER THREAD            
        private boolean hitTimeoutLocked()
        {
            return (SystemClock.elapsedRealtime() - mCaptureTimer) > PRECAPTURE_TIMEOUT_MS;
        }
        
        
        //
        //  CALLBACKS
        
        
        //  CameraDevice.StateCallback  
        //
        private final CameraDevice.StateCallback _cameraStateCallback =
            new CameraDevice.StateCallback()
            {
                
                @Override
                public void onOpened(CameraDevice camera)
                {
                    Logger.d( TAG, "CameraDevice.StateCallback::onOpened()" );
                    // The capture session needs the opened device, so it is created here and not
                    // in initialise.
                    _camera = camera;
                    
                    createCameraCaptureSession();
                }
                
                
                @Override
                public void onDisconnected( CameraDevice camera )
                {
                    Logger.d( TAG, "CameraDevice.StateCallback::onDisconnected()" );
                    
                    // After a disconnect or error the device itself is not closed or cleared here;
                    // only the session is dropped and the app is told through
                    // "camera:device:error".
                    closeCameraCaptureSession();
                    
                    _extContext.dispatchEvent( "camera:device:error", CameraEvent.formatErrorForEvent("Camera disconnected") );
                }
                
                
                @Override
                public void onError( CameraDevice camera, int error )
                {
                    Logger.d( TAG, "CameraDevice.StateCallback::onError(): %d", error );
                    
                    closeCameraCaptureSession();
                    
                    _extContext.dispatchEvent( "camera:device:error", CameraEvent.formatErrorForEvent("Error", error) );
                }
                
            };
        
        
        
        //  CameraCaptureSession.StateCallback
        //
        private final CameraCaptureSession.StateCallback _captureSessionStateCallback
                = new CameraCaptureSession.StateCallback()
        {

            @Override
            public void onConfigured(
                    CameraCaptureSession session )
            {
                Logger.d( TAG, "CameraCaptureSession.StateCallback::onConfigured()" );
                
                // A session can finish configuring after the camera has been released; in that
                // case it is not adopted and no ready event is sent.
                if (null == _camera) {
                    return;
                }
    
                // Adopting the session and starting the repeating preview request happen together,
                // so "camera:ready" is only dispatched once the preview is running.
                _captureSession = session;
                try {
                    _captureSession.setRepeatingRequest( _previewRequestBuilder.build(), _captureCallback, _handler );
                } catch (Exception e) {
                    Errors.handleException( e );
                }
                
                _extContext.dispatchEvent( "camera:ready", "" );
            }
            
            
            @Override
            public void onConfigureFailed(
                    CameraCaptureSession session )
            {
                Logger.d( TAG, "CameraCaptureSession.StateCallback::onConfigureFailed()" );
            }

            @Override
            public void onActive(CameraCaptureSession session)
            {
                Logger.d( TAG, "CameraCaptureSession.StateCallback::onActive()" );
            }

        @Override
        public void onClosed(CameraCaptureSession session) {
            Logger.d( TAG, "CameraCaptureSession.StateCallback::onClosed()" );
        }

        @Override
        public void onReady(CameraCaptureSession session) {
            Logger.d( TAG, "CameraCaptureSession.StateCallback::onReady()" );
        }

    };


        
        //  CameraCaptureSession.CaptureCallback
        //
        private final CameraCaptureSession.CaptureCallback _captureCallback =
                new CameraCaptureSession.CaptureCallback()
        {
            
            @Override
            public void onCaptureFailed( CameraCaptureSession session, CaptureRequest request, CaptureFailure failure )
            {
                Logger.d( TAG, "CameraCaptureSession.CaptureCallback::onCaptureFailed()" );
            }
            
            
            @Override
            public void onCaptureProgressed( CameraCaptureSession session,
                                             CaptureRequest request,
                                             CaptureResult partialResult)
            {
                process( partialResult );
            }
    
            @Override
            public void onCaptureCompleted( CameraCaptureSession session,
                                            CaptureRequest request,
                                            TotalCaptureResult result)
            {
                process( result );
            }
            
            
            // Drives the capture state machine. In STATE_PREVIEW it only applies one-shot AE/AWB
            // locks for the "auto" modes; in STATE_WAITING_ADJUSTMENTS it waits for AF, AE and AWB
            // to settle and then captures. Other states are ignored, so results arriving after
            // STATE_PICTURE_TAKEN do nothing until unlockAdjustments resets to preview.
            private void process( CaptureResult result )
            {
                switch (_state)
                {
                    case STATE_PREVIEW:
                    {
                        boolean restartRequest = false;
                
                        Integer aeState  = result.get( CaptureResult.CONTROL_AE_STATE );
                        // The "auto" exposure mode means measure once then hold: as soon as AE
                        // converges the lock is written into the preview builder. "continuous"
                        // never reaches this branch, so it keeps adjusting. A partial result
                        // without the state is passed over, as for awbState below.
                        if (_currentExposureMode.equals("exposure:mode:auto") &&
                            aeState != null && aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED)
                        {
                            Logger.d( TAG, "auto exposure lock" );
                            _previewRequestBuilder.set( CaptureRequest.CONTROL_AE_LOCK, true );
                            restartRequest = true;
                        }

                        Integer awbState = result.get( CaptureResult.CONTROL_AWB_STATE );
                        // Same one-shot lock for white balance. Once set, the lock stays in the
                        // builder until setWhiteBalanceMode writes CONTROL_AWB_LOCK false again.
                        if (_currentWhiteBalanceMode.equals("white:balance:mode:auto") &&
                            awbState != null && awbState == CaptureResult.CONTROL_AWB_STATE_CONVERGED)
                        {
                            Logger.d( TAG, "white balance lock" );
                            _previewRequestBuilder.set( CaptureRequest.CONTROL_AWB_LOCK, true );
                            restartRequest = true;
                        }

                        // The repeating request is rebuilt only when a lock was added, so an
                        // unchanged builder is not resubmitted on every frame.
                        if (restartRequest)
                        {
                            try {
                                _captureSession.setRepeatingRequest( _previewRequestBuilder.build(), _captureCallback, _handler );
                            } catch (Exception e) { }
                        }
                        break;
                    }
                    case STATE_WAITING_ADJUSTMENTS:
                    {
                        boolean readyToCapture = true;
                
                        Integer afMode = result.get( CaptureResult.CONTROL_AF_MODE );
                        Integer afState = result.get( CaptureResult.CONTROL_AF_STATE );
                        Integer aeState = result.get( CaptureResult.CONTROL_AE_STATE );
                        Integer awbState = result.get( CaptureResult.CONTROL_AWB_STATE );

                        // Partial results may omit the AF mode or some states; such a result is
                        // skipped rather than treated as not ready, and the next result is checked
                        // again.
                        if (afMode == null || afState == null || aeState == null || awbState == null)
                        {
                            break;
                        }

                        // Ready means focus is locked (focused or not) or AF is off, exposure has
                        // converged, locked or needs flash, and white balance has converged or
                        // locked. NOT_FOCUSED_LOCKED counts, so a failed focus still allows the
                        // shot.
                        readyToCapture =  ((afMode == CaptureResult.CONTROL_AF_MODE_OFF) || (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED))
                                       && (aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED || aeState == CaptureResult.CONTROL_AE_STATE_LOCKED || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED)
                                       && (awbState == CaptureResult.CONTROL_AWB_STATE_CONVERGED || awbState == CaptureResult.CONTROL_AWB_STATE_LOCKED)
                        ;

                        Logger.d( TAG, "STATE_WAITING_ADJUSTMENTS: af:%d ae:%d awb:%d",
                                (afState == null ? -1 : afState),
                                (aeState == null ? -1 : aeState),
                                (awbState == null ? -1 : awbState)
                                );
    
                        // The timeout stops the wait from never ending on devices whose states
                        // never settle. With PRECAPTURE_TIMEOUT_MS = 5000, a capture started at
                        // elapsedRealtime 20000 fires on the first result after 25000 even if not
                        // ready.
                        if (readyToCapture || hitTimeoutLocked())
                        {
                            // captureStillPicture sets STATE_PICTURE_TAKEN at once, so later
                            // results for this same wait do not trigger a second capture.
                            captureStillPicture();
                        }
                        break;
                    }
                }
            }
            
        };
    
        
        //  OnImageAvailableListener
        //
        private final ImageReader.OnImageAvailableListener _imageAvailableListener =
                new ImageReader.OnImageAvailableListener()
                {
                    @Override
                    public void onImageAvailable( ImageReader reader )
                    {
                        Logger.d( TAG, "imageAvailableListener::onImageAvailable" );
                        
                        // Decoding and saving run as a separate task posted to the same background
                        // handler, so this callback returns quickly and the reader's single buffer
                        // is freed for the next image.
                        _handler.post( new ProcessImageCaptureTask( reader.acquireNextImage(), _captureImageRequest, _captureImageResult, _extContext ) );
                    }
                };

    

}
