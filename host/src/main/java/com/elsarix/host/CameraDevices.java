package com.elsarix.host;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the camera, through Robolectric's camera shadows:
 *   @camera   one back camera "0" with plain characteristics, also seen through the older Camera API
 *             (with that API's default parameters); the device has a camera with a flash, and its
 *             storage is mounted for pictures
 *   @frame    the camera shows a preview frame (mid grey, its first pixel white) and reports
 *             focus, exposure and white balance settled for the preview request
 *   @capture  the camera finishes the still capture it was asked for, with a JPEG of the picture size
 * Each waits until the camera's thread has handled what it was given. Robolectric's capture session
 * keeps neither its requests nor its callbacks, its templates are empty and its images have no
 * planes: the shadows below, listed in the module's robolectric.properties, keep the requests, give
 * the templates a real camera's defaults and give each image its planes; one more keeps the older
 * API's cameras, and can make them fail to read their parameters.
 */
public class CameraDevices implements ExampleHost.DeviceLines
{
    @Override
    public boolean play( ExampleHost host, String name, String[] args ) throws Exception
    {
        switch (name)
        {
            case "camera": addCamera( host ); return true;
            case "frame": frame(); return true;
            case "capture": capture(); return true;
        }
        return false;
    }


    private static void addCamera( ExampleHost host )
    {
        // These are the features the app checks before opening a camera or turning on the flash.
        shadowOf( host.activity.getPackageManager() ).setSystemFeature( PackageManager.FEATURE_CAMERA_ANY, true );
        shadowOf( host.activity.getPackageManager() ).setSystemFeature( PackageManager.FEATURE_CAMERA_FLASH, true );
        // External storage is set to mounted so pictures can be stored.
        ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Both APIs use the same 90° mounting, so a picture's rotation agrees whichever API the
        // app uses.
        info.orientation = 90;
        ShadowCamera.addCameraInfo( 0, info );
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf( c );
        s.set( CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK );
        s.set( CameraCharacteristics.SENSOR_ORIENTATION, 90 );
        s.set( CameraCharacteristics.FLASH_INFO_AVAILABLE, true );
        // With the 4.8 x 3.6 mm sensor, this gives a horizontal field of view of 2·atan(4.8 / 8) ≈
        // 62°.
        s.set( CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{ 4.0f } );
        s.set( CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF( 4.8f, 3.6f ) );
        // 4000 pixels across 4.8 mm gives 1.2 µm per pixel.
        s.set( CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect( 0, 0, 4000, 3000 ) );
        s.set( CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL );
        s.set( CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[]{ CameraMetadata.CONTROL_AE_MODE_OFF,
                CameraMetadata.CONTROL_AE_MODE_ON, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH,
                CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE } );
        s.set( CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{ CameraMetadata.CONTROL_AF_MODE_OFF,
                CameraMetadata.CONTROL_AF_MODE_AUTO, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE } );
        s.set( CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[]{ CameraMetadata.CONTROL_AWB_MODE_OFF,
                CameraMetadata.CONTROL_AWB_MODE_AUTO } );
        s.set( CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE, true );
        s.set( CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE, true );
        s.set( CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1 );
        s.set( CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1 );
        // The map takes the camera's own formats: JPEG pictures come as BLOB (0x21).
        s.set( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize( ImageFormat.YUV_420_888, new Size( 320, 240 ) )
                .addOutputSize( ImageFormat.YUV_420_888, new Size( 640, 480 ) )
                .addOutputSize( 0x21, new Size( 640, 480 ) )
                .addOutputSize( 0x21, new Size( 1280, 720 ) )
                .build() );
        CameraManager manager = (CameraManager) host.activity.getSystemService( CameraManager.class );
        shadowOf( manager ).addCamera( "0", c );
        // A new camera starts with no session left over from an earlier example.
        Session.repeating = null;
        Session.capturing = null;
    }


    private static void frame() throws Exception
    {
        // Idling first lets a request the app made on the camera's thread reach the session.
        idleCamera();
        Session session = Session.repeating;
        // With no preview running, the line does nothing.
        if (session == null) return;
        CaptureRequest request = session.repeatingRequest;
        // The frame is posted before the result is queued.
        post( request );
        // The result echoes the request's focus mode, or 0 (OFF) when the request set none.
        Integer afMode = request.get( CaptureRequest.CONTROL_AF_MODE );
        session.repeatingHandler.post( () -> session.repeatingCallback.onCaptureCompleted( session.session, request,
                TotalCaptureResultBuilder.newBuilder()
                        .set( CaptureResult.CONTROL_AF_MODE, afMode == null ? 0 : afMode )
                        .set( CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED )
                        .set( CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED )
                        .set( CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED )
                        .build() ) );
        // This runs the capture callback and the reader's image callbacks.
        idleCamera();
    }


    private static void capture() throws Exception
    {
        idleCamera();
        Session session = Session.capturing;
        if (session == null) return;
        // The session is cleared first, so each capture completes once, while the repeating
        // preview stays and can show more frames.
        Session.capturing = null;
        CaptureRequest request = session.captureRequest;
        post( request );
        session.captureHandler.post( () -> session.captureCallback.onCaptureCompleted( session.session, request,
                TotalCaptureResultBuilder.newBuilder().build() ) );
        idleCamera();
    }


    /** Each surface the request targets receives an image. */
    private static void post( CaptureRequest request )
    {
        for (Surface surface : request.getTargets())
        {
            // Posting an empty canvas gives the surface's consumer, such as an ImageReader, a new
            // image.
            Canvas canvas = surface.lockCanvas( null );
            surface.unlockCanvasAndPost( canvas );
        }
    }


    /** Lets every thread of the camera (all loopers but the main one) run until it is idle. */
    private static void idleCamera()
    {
        for (Looper looper : ShadowLooper.getAllLoopers())
        {
            // The main looper is left to the host, and a quit camera thread has nothing left to
            // run.
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive())
            {
                shadowOf( looper ).idle();
            }
        }
    }


    /** A capture session that keeps its last repeating request and its pending still capture. */
    @Implements( className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false )
    public static class Session extends ShadowCameraCaptureSessionImpl
    {
        /** The session with the last repeating request, and the one with its last single capture pending (a still, or a trigger). */
        public static Session repeating, capturing;

        @RealObject public CameraCaptureSession session;
        public CaptureRequest repeatingRequest, captureRequest;
        public CameraCaptureSession.CaptureCallback repeatingCallback, captureCallback;
        public Handler repeatingHandler, captureHandler;

        @Implementation
        @Override
        protected int setRepeatingRequest( CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler )
        {
            repeatingRequest = request;
            repeatingCallback = callback;
            repeatingHandler = handler;
            // The latest call wins, across sessions as well.
            repeating = this;
            // Any positive sequence id works; the same value is returned every time.
            return 1;
        }

        @Implementation
        @Override
        protected int capture( CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler )
        {
            captureRequest = request;
            captureCallback = callback;
            captureHandler = handler;
            capturing = this;
            return 1;
        }
    }


    /** A camera whose request templates hold a real camera's defaults. */
    @Implements( className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false )
    public static class Device extends ShadowCameraDeviceImpl
    {
        @Implementation
        @Override
        protected CaptureRequest.Builder createCaptureRequest( int template )
        {
            CaptureRequest.Builder builder = super.createCaptureRequest( template );
            // Every template gets the same defaults, since the shadow's own templates are empty.
            builder.set( CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO );
            builder.set( CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON );
            builder.set( CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE );
            builder.set( CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO );
            builder.set( CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF );
            return builder;
        }
    }


    /** The older Camera API's camera: keeps each camera opened, which cannot read its parameters while {@code failing}. */
    @Implements( Camera.class )
    public static class LegacyCamera extends ShadowCamera
    {
        /**
         * The list is static across examples until clear() runs.
         */
        public static final List<Camera> opened = new ArrayList<>();
        public static boolean failing;

        @RealObject Camera camera;

        @Implementation
        protected static Camera open( int cameraId )
        {
            Camera camera = ShadowCamera.open( cameraId );
            opened.add( camera );
            return camera;
        }

        @Implementation
        @Override
        protected Camera.Parameters getParameters()
        {
            // Only cameras opened through this shadow fail; others read their parameters as usual.
            if (failing && opened.contains( camera )) throw new RuntimeException( "getParameters failed (empty parameters)" );
            return super.getParameters();
        }

        /** Forgets the cameras opened, and lets them read their parameters. */
        public static void clear()
        {
            opened.clear();
            failing = false;
        }
    }


    /** An image from an image reader, with planes: a mid-grey YUV frame with a white first pixel, or a JPEG of a grey picture. */
    @Implements( className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false )
    public static class Planes extends ShadowImageReader.ShadowSurfaceImage
    {
        @RealObject Image image;

        @Implementation
        protected Image.Plane[] getPlanes()
        {
            int width = image.getWidth(), height = image.getHeight();
            // A JPEG image gets one plane of compressed bytes with strides of 0.
            if (image.getFormat() == ImageFormat.JPEG)
            {
                Bitmap picture = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
                // The colour is opaque mid grey.
                picture.eraseColor( 0xff808080 );
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                picture.compress( Bitmap.CompressFormat.JPEG, 90, jpeg );
                return new Image.Plane[]{ plane( jpeg.toByteArray(), 0, 0 ) };
            }
            // The frame is YUV_420_888 laid out semi-planar: 640x480 gives 307200 luma bytes and
            // 153600 chroma bytes.
            byte[] luma = new byte[width * height], chroma = new byte[width * height / 2];
            Arrays.fill( luma, (byte) 0x80 );
            Arrays.fill( chroma, (byte) 0x80 );
            // 235 is the top of video-range luma, which is white. 0x80 luma elsewhere is mid grey,
            // and 0x80 chroma is neutral.
            luma[0] = (byte) 235;
            // U and V each see a whole interleaved buffer with pixel stride 2 and row stride
            // width. The second is a copy, so the two buffers are independent.
            return new Image.Plane[]{ plane( luma, width, 1 ), plane( chroma, width, 2 ), plane( chroma.clone(), width, 2 ) };
        }

        private static Image.Plane plane( byte[] bytes, int rowStride, int pixelStride )
        {
            return new Image.Plane()
            {
                @Override public int getRowStride() { return rowStride; }
                @Override public int getPixelStride() { return pixelStride; }
                // Each call makes a fresh buffer, so every reader starts at position 0.
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap( bytes ); }
            };
        }
    }
}
