/*
 * These tests run the camera extension's functions through ExampleHost text lines, using the
 * legacy controller in place of the one the context would pick. Each test connects, sends
 * commands, then checks three things: the returned strings, the events the host collected, and the
 * state of Robolectric's shadow Camera. The host, the injected controller and the static
 * CameraDevices.LegacyCamera record are shared by all helpers. start must run first, and camera()
 * is usable only after a connect line has opened a device.
 */
package com.elsarix.extension.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.controller.legacy.CameraDevice;
import com.elsarix.extension.camera.controller.legacy.CameraLegacyController;
import com.elsarix.extension.camera.utils.Exif;
import com.elsarix.host.CameraDevices;
import com.elsarix.host.ExampleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The same jobs through the legacy controller, which the context chooses below Android 6. Robolectric
 * runs Android 15 here, so the test hands the context a CameraLegacyController in its place.
 */
@RunWith( RobolectricTestRunner.class )
public class CameraLegacyControllerTest
{
    private ExampleHost host;
    private CameraLegacyController legacy;

    @Before
    public void start() throws Exception
    {
        host = new ExampleHost( CameraExtension.class.getName() );
        host.run( "@camera" );
        // LegacyCamera is reached statically, so it outlives each test and is cleared here before
        // any camera is opened.
        CameraDevices.LegacyCamera.clear();
        // The controller is built on the context the host has just created, so it needs the host
        // set up above.
        legacy = new CameraLegacyController( (CameraContext) host.context );
        // The private _controller field is replaced by reflection; without this the context would
        // keep the controller it chose itself and the tests would not reach the legacy code.
        Field controller = CameraContext.class.getDeclaredField( "_controller" );
        controller.setAccessible( true );
        controller.set( host.context, legacy );
    }

    private String run( String line ) throws Exception
    {
        return host.run( line );
    }

    private Camera camera()
    {
        // The cast assumes the current device is a legacy CameraDevice, which holds only after a
        // connect.
        return ((CameraDevice) legacy.getCurrentDevice()).getCamera();
    }

    /** The cameras opened so far are all released. */
    private static void assertCamerasReleased()
    {
        // Without this check the loop below would pass vacuously when no camera was ever opened.
        assertTrue( CameraDevices.LegacyCamera.opened.size() > 0 );
        for (Camera camera : CameraDevices.LegacyCamera.opened) assertTrue( shadowOf( camera ).isReleased() );
    }

    /** The threads that convert preview frames, waiting up to five seconds for there to be {@code expected}. */
    private static long frameThreads( long expected ) throws Exception
    {
        // 500 rounds of 10 ms give the five-second limit; the count is returned either way, so a
        // caller comparing it with the expected value sees the real number on timeout.
        for (int i = 0; ; i++, Thread.sleep( 10 ))
        {
            // A converter thread is recognised by a frame in CameraDevice's run method anywhere in
            // its stack.
            long count = Thread.getAllStackTraces().values().stream().filter( stack -> Arrays.stream( stack ).anyMatch(
                    f -> f.getClassName().equals( CameraDevice.class.getName() ) && f.getMethodName().equals( "run" ) ) ).count();
            if (count == expected || i == 500) return count;
        }
    }

    /** Shows preview frames until the frame thread has converted one. */
    private void frame() throws Exception
    {
        // NV21 holds a full-size luma plane plus interleaved chroma at half that size: 320 * 240 =
        // 76800 plus 38400, which is 115200 bytes.
        byte[] nv21 = new byte[320 * 240 * 3 / 2];
        // Luma 128 with neutral chroma is a flat grey; connectStreamsFramesIntoTheFrameBuffer
        // expects it to come out as 130 in each colour channel.
        Arrays.fill( nv21, (byte) 0x80 );
        // Frames are fed until the first event arrives, for up to 1000 rounds of 10 ms.
        for (int i = 0; i < 1000 && host.events.isEmpty(); i++)
        {
            shadowOf( camera() ).invokePreviewCallback( nv21 );
            Thread.sleep( 10 );
        }
    }


    @Test
    public void availableDevices() throws Exception
    {
        // The back camera reports a flash but no torch, and lists its custom sizes before the
        // photo mode.
        String devices = run( "getAvailableDevices" );
        assertTrue( devices, devices.startsWith( "[{\"id\":\"0\",\"name\":\"unknown\",\"position\":\"back\",\"orientation\":90,"
                + "\"hasTorch\":false,\"hasFlash\":true," ) );
        assertTrue( devices, devices.contains( "\"previewModes\":[{\"mode\":\"custom\",\"type\":\"picture\",\"width\":320,\"height\":240},"
                + "{\"mode\":\"custom\",\"type\":\"picture\",\"width\":640,\"height\":480},"
                + "{\"mode\":\"custom\",\"type\":\"picture\",\"width\":800,\"height\":600},"
                + "{\"mode\":\"photo\",\"type\":\"picture\",\"width\":800,\"height\":600}," ) );
        // The camera is released though its parameters have no view angles to read.
        assertCamerasReleased();
    }

    @Test
    public void aCameraWhoseParametersCannotBeReadIsReleased() throws Exception
    {
        // With the failing flag set, reading the camera's parameters fails, so connect returns
        // false but must still release what it opened.
        CameraDevices.LegacyCamera.failing = true;
        assertEquals( "false", run( CameraExtensionTest.CONNECT ) );
        assertCamerasReleased();

        // Once connected, a failed read reopens the camera once.
        CameraDevices.LegacyCamera.failing = false;
        assertEquals( "true", run( CameraExtensionTest.CONNECT ) );
        CameraDevices.LegacyCamera.failing = true;
        // The capture fails after the reopen, and the failure is reported as a device error event
        // as well as a false result.
        assertEquals( "false", run( "device_captureImage \"0\" {\"saveToCameraRoll\":false,\"format\":\"jpeg\",\"waitForAdjustments\":false}" ) );
        assertEquals( List.of( "camera:device:error {\"error\":\"Device is in an invalid state\",\"errorCode\":-1}" ), host.events );
        assertCamerasReleased();
    }

    @Test
    public void connectStreamsFramesIntoTheFrameBuffer() throws Exception
    {
        // An empty id is the first back camera.
        assertEquals( "true", run( CameraExtensionTest.CONNECT.replace( "\"0\"", "\"\"" ) ) );
        frame();
        // This is the first converted frame, so the frame counter in the event is 1.
        assertEquals( "camera:video:frame {\"width\":320,\"height\":240,\"frame\":1}", host.events.get( 0 ) );

        // device_getFrameBuffer is called as a function directly, because it fills an FREByteArray
        // that a text line cannot pass.
        FREByteArray frame = FREByteArray.newByteArray();
        assertEquals( "true", host.functions.get( "device_getFrameBuffer" )
                .call( host.context, new FREObject[]{ FREObject.newObject( "0" ), frame } ).toString() );
        // Four bytes per pixel: 320 * 240 * 4 = 307200.
        assertEquals( 320 * 240 * 4, frame.getLength() );
        // The first pixel is the converted grey from frame(), with alpha 255.
        assertArrayEquals( new byte[]{ (byte) 130, (byte) 130, (byte) 130, (byte) 255 }, Arrays.copyOf( frame.getBytes().array(), 4 ) );

        // The camera is fetched before disconnecting so that the release check looks at the camera
        // that was in use.
        Camera camera = camera();
        assertEquals( "true", run( "disconnect" ) );
        assertTrue( shadowOf( camera ).isReleased() );
    }

    @Test
    public void modes() throws Exception
    {
        run( CameraExtensionTest.CONNECT );
        // The list starts with the device's custom sizes and photo mode, followed by the named
        // modes high, medium, low and 640x480.
        assertEquals( "[{\"mode\":\"custom\",\"type\":\"picture\",\"width\":320,\"height\":240},"
                + "{\"mode\":\"custom\",\"type\":\"picture\",\"width\":640,\"height\":480},"
                + "{\"mode\":\"custom\",\"type\":\"picture\",\"width\":800,\"height\":600},"
                + "{\"mode\":\"photo\",\"type\":\"picture\",\"width\":800,\"height\":600},"
                + "{\"mode\":\"high\",\"type\":\"picture\",\"width\":640,\"height\":480},"
                + "{\"mode\":\"medium\",\"type\":\"picture\",\"width\":640,\"height\":480},"
                + "{\"mode\":\"low\",\"type\":\"picture\",\"width\":320,\"height\":240},"
                + "{\"mode\":\"640x480\",\"type\":\"picture\",\"width\":640,\"height\":480}]", run( "device_getPreviewModes \"0\"" ) );
        // Camera modes and preview modes are the same list on this controller.
        assertEquals( run( "device_getPreviewModes \"0\"" ), run( "device_getCameraModes \"0\"" ) );

        // A custom mode from the caller: supported at its exact size, set at the nearest.
        assertEquals( "true", run( "device_isCameraModeSupported \"0\" {\"mode\":\"custom\",\"type\":\"picture\",\"width\":640,\"height\":480}" ) );
        // 700x500 matches no listed size exactly, so it is not supported, yet setting it still
        // succeeds.
        assertEquals( "false", run( "device_isPreviewModeSupported \"0\" {\"mode\":\"custom\",\"type\":\"picture\",\"width\":700,\"height\":500}" ) );
        // The nearest size wins: 640x480 is 60 by 20 away, while 800x600 is 100 by 100 away.
        assertEquals( "true", run( "device_setPreviewMode \"0\" {\"mode\":\"custom\",\"type\":\"picture\",\"width\":700,\"height\":500}" ) );
        assertEquals( 640, camera().getParameters().getPictureSize().width );
        // A named mode ignores the zero width and height given and uses its own size, 320 for low.
        assertEquals( "true", run( "device_setCameraMode \"0\" {\"mode\":\"low\",\"type\":\"picture\",\"width\":0,\"height\":0}" ) );
        assertEquals( 320, camera().getParameters().getPictureSize().width );
        // 1920x1080 is not among the listed modes, so setting it fails.
        assertEquals( "false", run( "device_setCameraMode \"0\" {\"mode\":\"1920x1080\",\"type\":\"picture\",\"width\":0,\"height\":0}" ) );
    }

    @Test
    public void captureWaitsForFocusAndSaves() throws Exception
    {
        // AsyncTask work runs inline, so the save finishes within the test instead of on a
        // background executor.
        ShadowPausedAsyncTask.overrideExecutor( Runnable::run );
        run( CameraExtensionTest.CONNECT );
        // With waitForAdjustments the capture returns at once but only starts focusing; the
        // picture waits for the focus result.
        assertEquals( "true", run( "device_captureImage \"0\" {\"saveToCameraRoll\":true,\"format\":\"jpeg\",\"waitForAdjustments\":true}" ) );
        assertEquals( List.of( "camera:focus:start " ), host.events );
        // A successful focus callback lets the capture go on to take and save the picture.
        shadowOf( camera() ).invokeAutoFocusCallback( true, camera() );
        run( "idle 0" );

        assertEquals( "camera:focus:complete ", host.events.get( 1 ) );
        assertEquals( "image:capture:complete {}", host.events.get( 2 ) );
        String saved = host.events.get( 3 );
        assertTrue( saved, saved.startsWith( "image:save:complete {\"path\":\"" ) );
        // 29 is the length of image:save:complete {"path":" and the last two characters are the
        // closing quote and brace; JSON escapes each slash as \/, hence the replace.
        assertTrue( new File( saved.substring( 29, saved.length() - 2 ).replace( "\\/", "/" ) ).exists() );
        // The camera's picture carries no orientation.
        assertEquals( "0", run( "device_getCapturedImageOrientation \"0\"" ) );
    }

    @Test
    public void pictureOrientationComesFromExif() throws Exception
    {
        // A freshly compressed bitmap carries no orientation tag, so its orientation reads as 0.
        Bitmap picture = Bitmap.createBitmap( 8, 8, Bitmap.Config.ARGB_8888 );
        File file = File.createTempFile( "picture", ".jpg" );
        try (FileOutputStream out = new FileOutputStream( file ))
        {
            picture.compress( Bitmap.CompressFormat.JPEG, 90, out );
        }
        assertEquals( 0, Exif.getOrientation( Files.readAllBytes( file.toPath() ) ) );
        ExifInterface exif = new ExifInterface( file.getPath() );
        // After a rotate-90 tag is written, the same bytes read as 90 degrees.
        exif.setAttribute( ExifInterface.TAG_ORIENTATION, String.valueOf( ExifInterface.ORIENTATION_ROTATE_90 ) );
        exif.saveAttributes();
        assertEquals( 90, Exif.getOrientation( Files.readAllBytes( file.toPath() ) ) );
        // Empty input gives 0 rather than an error.
        assertEquals( 0, Exif.getOrientation( new byte[0] ) );
    }

    @Test
    public void captureAtOnce() throws Exception
    {
        // The baseline excludes any converter threads already running, so that the later counts
        // measure only this test's threads.
        long threads = frameThreads( 0 );
        run( CameraExtensionTest.CONNECT );
        // Without waitForAdjustments no focus events precede the capture event.
        assertEquals( "true", run( "device_captureImage \"0\" {\"saveToCameraRoll\":false,\"format\":\"jpeg\",\"waitForAdjustments\":false}" ) );
        assertEquals( List.of( "image:capture:complete {}" ), host.events );
        // The preview runs again after the picture.
        assertTrue( shadowOf( camera() ).isPreviewing() );

        // One thread converts the frames after the picture, and none is left after the release.
        host.events.clear();
        frame();
        // Exactly one converter thread is expected beyond the baseline while frames flow.
        assertEquals( threads + 1, frameThreads( threads + 1 ) );
        run( "disconnect" );
        // After disconnecting, the count must fall back to the baseline.
        assertEquals( threads, frameThreads( threads ) );
    }

    @Test
    public void releasingWhileWaitingForFocusTakesNoPicture() throws Exception
    {
        run( CameraExtensionTest.CONNECT );
        // The capture waits on focus, which never reports here.
        assertEquals( "true", run( "device_captureImage \"0\" {\"saveToCameraRoll\":false,\"format\":\"jpeg\",\"waitForAdjustments\":true}" ) );
        assertEquals( "true", run( "disconnect" ) );
        // Six seconds of idle time let any pending focus wait expire, and still no capture event
        // may appear.
        run( "idle 6000" );
        assertEquals( List.of( "camera:focus:start " ), host.events );
    }

    @Test
    public void parameters() throws Exception
    {
        run( CameraExtensionTest.CONNECT );
        assertEquals( "true", run( "device_isFlashSupported \"0\"" ) );
        assertEquals( "false", run( "device_isTorchSupported \"0\"" ) );
        assertEquals( "true", run( "device_isFocusSupported \"0\" \"focus:mode:auto\"" ) );
        assertEquals( "false", run( "device_isFocusSupported \"0\" \"focus:mode:continuous\"" ) );
        assertEquals( "true", run( "device_isExposureSupported \"0\" \"exposure:mode:auto\"" ) );
        assertEquals( "false", run( "device_isWhiteBalanceSupported \"0\" \"white:balance:mode:auto\"" ) );
        assertEquals( "false", run( "device_isWhiteBalanceSupported \"0\" \"white:balance:mode:locked\"" ) );
        // Support for a white balance lock is read from this parameter, so setting it on the
        // camera flips the next answer to true.
        camera().getParameters().set( "auto-whitebalance-lock-supported", "true" );
        assertEquals( "true", run( "device_isWhiteBalanceSupported \"0\" \"white:balance:mode:locked\"" ) );

        assertEquals( "true", run( "device_setFlashMode \"0\" \"on\"" ) );
        assertEquals( "on", camera().getParameters().getFlashMode() );
        // Setting the focus mode focuses at once.
        assertEquals( "true", run( "device_setFocusMode \"0\" \"focus:mode:auto\"" ) );
        assertEquals( List.of( "camera:focus:start " ), host.events );
        // A normalised point becomes a box around it in the camera's -1000..1000 area space.
        assertEquals( "true", run( "device_setFocusPointOfInterest \"0\" 0.25 0.75" ) );
        // Each coordinate maps as v * 2000 - 1000, so 0.25 and 0.75 become -500 and 500, and a
        // 100-wide box is drawn around that point.
        assertEquals( new Rect( -525, 425, -425, 525 ), camera().getParameters().getFocusAreas().get( 0 ).rect );
        assertEquals( "true", run( "device_setExposurePointOfInterest \"0\" 1 0" ) );
        // The point (1, 0) maps to (1000, -1000); the box keeps its width of 100 and is moved
        // inside the range, giving 900..1000 and -1000..-900, with weight 1.
        assertEquals( List.of( new Camera.Area( new Rect( 900, -1000, 1000, -900 ), 1 ) ), camera().getParameters().getMeteringAreas() );
        assertEquals( "true", run( "device_setWhiteBalanceMode \"0\" \"white:balance:mode:auto\"" ) );
        assertEquals( "auto", camera().getParameters().getWhiteBalance() );
        assertEquals( "true", run( "device_setExposureMode \"0\" \"exposure:mode:locked\"" ) );
    }

    @Test
    public void videoRecordingIsNotSupported() throws Exception
    {
        run( CameraExtensionTest.CONNECT );
        // The shared check from CameraExtensionTest confirms that this controller refuses video
        // recording.
        CameraExtensionTest.assertVideoRecordingIsNotSupported( host );
    }
}
