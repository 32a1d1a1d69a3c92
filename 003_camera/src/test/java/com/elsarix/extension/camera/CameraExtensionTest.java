/*
 * Drives the extension through ExampleHost, where each step is one text command and its answer
 * comes back in the form the runtime would see. Asynchronous events collect in host.events in the
 * order they are sent. Lines starting with "@" are host commands: "@camera" adds the example
 * camera, "@frame" delivers a preview frame, "@capture" delivers a still, and "@answer" settles a
 * permission request. Each test starts from a fresh host, and every camera test first calls
 * connect().
 */
package com.elsarix.extension.camera;

import android.Manifest;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.view.Surface;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.permissions.AuthorisationActivity;
import com.elsarix.host.CameraDevices;
import com.elsarix.host.ExampleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The extension's jobs through the camera2 controller, with the camera the example host plays. */
@RunWith( RobolectricTestRunner.class )
public class CameraExtensionTest
{
    /**
     * Asks for a 320x240 custom preview and the "photo" preset for stills. The preset gives width
     * and height as 0, leaving the size to the device's photo mode. A second connect while this
     * one is open answers "false".
     */
    static final String CONNECT = "connect \"0\" {\"enableFrameBuffer\":true,\"prepareForCapture\":true,"
            + "\"previewMode\":{\"mode\":\"custom\",\"type\":\"picture\",\"width\":320,\"height\":240},"
            + "\"cameraMode\":{\"mode\":\"photo\",\"type\":\"picture\",\"width\":0,\"height\":0}}";

    private ExampleHost host;

    @Before
    public void start() throws Exception
    {
        // Runs before each test, so events, the camera list and the connection never carry over
        // from one test to the next.
        host = new ExampleHost( CameraExtension.class.getName() );
    }

    private String run( String line ) throws Exception
    {
        return host.run( line );
    }

    private void connect() throws Exception
    {
        // With no "@camera", connect has no device "0" to open: isSupported is "false" and
        // getAvailableDevices is "[]" until this runs.
        run( "@camera" );
        assertEquals( "true", run( CONNECT ) );
        // The first frame triggers "camera:ready" and the first "camera:video:frame" event, so
        // every test after connect() has a running preview.
        run( "@frame" );
    }

    private CaptureRequest preview()
    {
        // This is read afresh on each call, so a check made after a setter sees the request the
        // session holds at that moment.
        return CameraDevices.Session.repeating.repeatingRequest;
    }


    @Test
    public void extensionInfo() throws Exception
    {
        assertEquals( "\"4.0\"", run( "version" ) );
        assertEquals( "\"Android\"", run( "implementation" ) );
        // Support depends on a camera being present, not only on the platform.
        assertEquals( "false", run( "isSupported" ) );
        run( "@camera" );
        assertEquals( "true", run( "isSupported" ) );
    }

    @Test
    public void authorisation() throws Exception
    {
        // The status strings are the runtime's names; they move from "not_determined" to
        // "authorised" or "denied" as the host answers requests.
        assertEquals( "\"not_determined\"", run( "authorisationStatus \"camera\"" ) );
        assertEquals( "false", run( "hasAuthorisation \"camera\"" ) );
        assertEquals( "true", run( "requestAuthorisation \"camera\"" ) );
        run( "@answer grant" );
        // The grant arrives only as an event; requestAuthorisation itself answers "true" just for
        // having started the request.
        assertEquals( List.of( "authorisation:changed {\"status\":\"authorised\",\"authType\":\"camera\"}" ), host.events );
        assertEquals( "\"authorised\"", run( "authorisationStatus \"camera\"" ) );
        // The camera set holds storage, so it authorises photos too.
        assertEquals( "true", run( "hasAuthorisation \"photos\"" ) );

        run( "requestAuthorisation \"audio\"" );
        run( "@answer deny" );
        assertEquals( "authorisation:changed {\"status\":\"denied\",\"authType\":\"audio\"}", host.events.get( 1 ) );
        // Once the system says a rationale should be shown, the status reads "should_explain"
        // instead of "denied".
        shadowOf( host.activity.getPackageManager() ).setShouldShowRequestPermissionRationale( Manifest.permission.RECORD_AUDIO, true );
        assertEquals( "\"should_explain\"", run( "authorisationStatus \"audio\"" ) );
        // Here the extension refuses to start a request for "video" and answers "false".
        assertEquals( "false", run( "requestAuthorisation \"video\"" ) );

        // A request the system cancels is answered with no permissions and no results.
        run( "requestAuthorisation \"audio\"" );
        // Builds the permission activity from the intent the request started, so its result
        // callback can be called directly.
        AuthorisationActivity request = Robolectric.buildActivity( AuthorisationActivity.class,
                shadowOf( host.activity ).getNextStartedActivity() ).setup().get();
        // Empty permission and result arrays are what the system hands back on cancellation. The
        // status goes back to "not_determined" rather than "denied".
        request.onRequestPermissionsResult( shadowOf( request ).getLastRequestedPermission().requestCode, new String[0], new int[0] );
        assertEquals( "authorisation:changed {\"status\":\"not_determined\",\"authType\":\"audio\"}", host.events.get( 2 ) );
    }

    @Test
    public void deviceSettings() throws Exception
    {
        assertEquals( "false", run( "canOpenDeviceSettings" ) );
        assertEquals( "false", run( "openDeviceSettings" ) );
    }

    @Test
    public void availableDevices() throws Exception
    {
        // JPEG is the only image format listed, and it is listed even with no camera.
        assertEquals( "[\"jpeg\"]", run( "getAvailableImageFormats" ) );
        assertEquals( "[]", run( "getAvailableDevices" ) );
        run( "@camera" );
        String devices = run( "getAvailableDevices" );
        // The 90-degree orientation here is the sensor angle used by the JPEG orientation checks
        // in captureImage.
        assertTrue( devices, devices.startsWith( "[{\"id\":\"0\",\"name\":\"0\",\"position\":\"back\",\"orientation\":90,"
                + "\"hasTorch\":true,\"hasFlash\":true,\"horizontalViewAngle\":1.08083903789520" ) );
        assertTrue( devices, devices.contains( "\"previewModes\":[{\"mode\":\"custom\",\"type\":\"picture\",\"width\":320,\"height\":240}," ) );
        // Camera modes hold the custom sizes first and then named presets. "photo" resolves to
        // 1280x720, the size that captures report in later tests.
        assertTrue( devices, devices.contains( "\"cameraModes\":[{\"mode\":\"custom\",\"type\":\"picture\",\"width\":640,\"height\":480},"
                + "{\"mode\":\"custom\",\"type\":\"picture\",\"width\":1280,\"height\":720},"
                + "{\"mode\":\"photo\",\"type\":\"picture\",\"width\":1280,\"height\":720}," ) );
    }

    @Test
    public void connectStreamsFramesIntoTheFrameBuffer() throws Exception
    {
        connect();
        // The event carries the preview size from CONNECT, 320x240, and a frame count that starts
        // at 1.
        assertEquals( List.of( "camera:ready ", "camera:video:frame {\"width\":320,\"height\":240,\"frame\":1}" ), host.events );

        FREByteArray frame = FREByteArray.newByteArray();
        // device_getFrameBuffer is called through the function map because it fills a byte array
        // passed in, which a text command cannot carry.
        assertEquals( "true", host.functions.get( "device_getFrameBuffer" )
                .call( host.context, new FREObject[]{ FREObject.newObject( "0" ), frame } ).toString() );
        ByteBuffer bytes = frame.getBytes();
        // The buffer holds four bytes per pixel: 320 * 240 * 4 = 307200 bytes.
        assertEquals( 320 * 240 * 4, bytes.capacity() );
        // A white pixel, then mid grey, as B,G,R,A.
        assertArrayEquals( new byte[]{ (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 149, (byte) 149, (byte) 149, (byte) 255 },
                Arrays.copyOf( bytes.array(), 8 ) );

        // One camera at a time.
        assertEquals( "false", run( CONNECT ) );
        // disconnect answers "true" only when a camera was open, so a second call is "false" and
        // connecting again works.
        assertEquals( "true", run( "disconnect" ) );
        assertEquals( "false", run( "disconnect" ) );
        assertEquals( "true", run( CONNECT ) );
    }

    @Test
    public void disposingTheContextClosesTheCamera() throws Exception
    {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        connect();
        // Picks out the background thread that this connect started. Filtering on the threads that
        // existed before keeps a thread from an earlier test from being matched.
        Thread camera = Thread.getAllStackTraces().keySet().stream()
                .filter( t -> t.getName().equals( "dt_camera_background" ) && !before.contains( t ) ).findFirst().get();
        host.context.dispose();
        // The check follows dispose directly, so the thread must have ended by the time dispose
        // returns.
        assertFalse( camera.isAlive() );
    }

    @Test
    public void modes() throws Exception
    {
        connect();
        // Preview modes list the sizes found, then the presets that map onto them. Here high,
        // medium and low all resolve to 320x240, and "640x480" to its own size.
        assertEquals( "[{\"mode\":\"custom\",\"type\":\"picture\",\"width\":320,\"height\":240},"
                + "{\"mode\":\"custom\",\"type\":\"picture\",\"width\":640,\"height\":480},"
                + "{\"mode\":\"high\",\"type\":\"picture\",\"width\":320,\"height\":240},"
                + "{\"mode\":\"medium\",\"type\":\"picture\",\"width\":320,\"height\":240},"
                + "{\"mode\":\"low\",\"type\":\"picture\",\"width\":320,\"height\":240},"
                + "{\"mode\":\"640x480\",\"type\":\"picture\",\"width\":640,\"height\":480}]", run( "device_getPreviewModes \"0\"" ) );
        assertTrue( run( "device_getCameraModes \"0\"" ).startsWith( "[{\"mode\":\"custom\",\"type\":\"picture\",\"width\":640,\"height\":480}," ) );

        // A custom mode needs its exact size to be supported; setting one takes the nearest.
        assertEquals( "true", run( "device_isPreviewModeSupported \"0\" {\"mode\":\"custom\",\"type\":\"picture\",\"width\":640,\"height\":480}" ) );
        // 600x480 is not an exact supported size, so the check fails even though setting it would
        // pick the nearest size.
        assertEquals( "false", run( "device_isPreviewModeSupported \"0\" {\"mode\":\"custom\",\"type\":\"picture\",\"width\":600,\"height\":480}" ) );
        // 1920x1080 is not offered by this camera, so the preset is unsupported, while "low" maps
        // to an existing size.
        assertEquals( "false", run( "device_isCameraModeSupported \"0\" {\"mode\":\"1920x1080\",\"type\":\"picture\",\"width\":0,\"height\":0}" ) );
        assertEquals( "true", run( "device_isCameraModeSupported \"0\" {\"mode\":\"low\",\"type\":\"picture\",\"width\":0,\"height\":0}" ) );

        host.events.clear();
        // Keeps the surface of the preview that is about to be replaced.
        Surface last = preview().getTargets().iterator().next();
        assertEquals( "true", run( "device_setPreviewMode \"0\" {\"mode\":\"640x480\",\"type\":\"picture\",\"width\":0,\"height\":0}" ) );
        // The last preview's reader is closed: an image still reaching it makes no frame.
        last.unlockCanvasAndPost( last.lockCanvas( null ) );
        run( "@frame" );
        // Only the new 640x480 preview sends a frame, and its count starts again at 1, so the late
        // image was ignored.
        assertEquals( List.of( "camera:ready ", "camera:video:frame {\"width\":640,\"height\":480,\"frame\":1}" ), host.events );

        // A capture after a mode change replaces the last one.
        run( "device_captureImage \"0\" {\"saveToCameraRoll\":false,\"format\":\"jpeg\",\"waitForAdjustments\":false}" );
        run( "@capture" );
        // The first capture uses the "photo" mode's 1280 width, from CONNECT.
        assertEquals( "1280", run( "device_getCapturedImageWidth \"0\"" ) );
        assertEquals( "true", run( "device_setCameraMode \"0\" {\"mode\":\"low\",\"type\":\"picture\",\"width\":0,\"height\":0}" ) );
        run( "@frame" );
        run( "device_captureImage \"0\" {\"saveToCameraRoll\":false,\"format\":\"jpeg\",\"waitForAdjustments\":false}" );
        run( "@capture" );
        // After "low" is set, the next capture is 640 wide, so the stored result was replaced and
        // not kept from before.
        assertEquals( "640", run( "device_getCapturedImageWidth \"0\"" ) );
        // A preset the camera lacks is refused with "false".
        assertEquals( "false", run( "device_setCameraMode \"0\" {\"mode\":\"3840x2160\",\"type\":\"picture\",\"width\":0,\"height\":0}" ) );
    }

    @Test
    public void captureImage() throws Exception
    {
        connect();
        host.events.clear();
        // "true" means the capture started; the picture itself arrives with "@capture".
        assertEquals( "true", run( "device_captureImage \"0\" {\"saveToCameraRoll\":false,\"format\":\"jpeg\",\"waitForAdjustments\":false}" ) );
        // The sensor is turned by 90 degrees and the display is upright.
        assertEquals( 90, (int) CameraDevices.Session.capturing.captureRequest.get( CaptureRequest.JPEG_ORIENTATION ) );
        // One capture at a time.
        assertEquals( "false", run( "device_captureImage \"0\" {\"saveToCameraRoll\":false,\"format\":\"jpeg\",\"waitForAdjustments\":false}" ) );
        run( "@capture" );
        // Completion is one event with an empty object; the picture is then fetched by the getters
        // below.
        assertEquals( List.of( "image:capture:complete {}" ), host.events );

        assertEquals( "1280", run( "device_getCapturedImageWidth \"0\"" ) );
        assertEquals( "720", run( "device_getCapturedImageHeight \"0\"" ) );
        // The extension reports orientation as a code here, not the 90 degrees requested.
        assertEquals( "1", run( "device_getCapturedImageOrientation \"0\"" ) );
        // The host writes the BitmapData as "bitmap:WxH", so the result carries a full 1280x720
        // bitmap.
        assertEquals( "{\"orientation\":1,\"width\":1280,\"height\":720,\"data\":bitmap:1280x720}", run( "device_captureImageResult \"0\"" ) );

        // The camera is back in preview, ready for the next capture, drawn into a BitmapData.
        assertEquals( "true", run( "device_captureImage \"0\" {\"saveToCameraRoll\":false,\"format\":\"jpeg\",\"waitForAdjustments\":false}" ) );
        run( "@capture" );
        // Drawing into a 64x36 bitmap succeeds, though it is smaller than the 1280x720 capture.
        assertEquals( "true", run( "device_getCapturedImage \"0\" bitmap:64x36" ) );

        // With the display turned a quarter, the picture needs no turn.
        shadowOf( host.activity.getWindowManager().getDefaultDisplay() ).setRotation( Surface.ROTATION_90 );
        run( "device_captureImage \"0\" {\"saveToCameraRoll\":false,\"format\":\"jpeg\",\"waitForAdjustments\":false}" );
        // With ROTATION_90 (value 1): (90 - 1 * 90 + 360) % 360 = 0.
        assertEquals( 0, (int) CameraDevices.Session.capturing.captureRequest.get( CaptureRequest.JPEG_ORIENTATION ) );
    }

    @Test
    public void captureWaitsForAdjustmentsAndSaves() throws Exception
    {
        connect();
        host.events.clear();
        // Saving and waiting for adjustments are both on, so this capture goes through the trigger
        // step before the picture is taken.
        assertEquals( "true", run( "device_captureImage \"0\" {\"saveToCameraRoll\":true,\"format\":\"jpeg\",\"waitForAdjustments\":true}" ) );
        // Focus and exposure are asked to settle first, by one request that is no picture; the
        // preview does not ask again with every frame, and the picture waits for them.
        CaptureRequest trigger = CameraDevices.Session.capturing.captureRequest;
        assertEquals( CaptureRequest.CONTROL_AF_TRIGGER_START, (int) trigger.get( CaptureRequest.CONTROL_AF_TRIGGER ) );
        assertEquals( CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START, (int) trigger.get( CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER ) );
        // The trigger request has no JPEG orientation, which shows it is not the still request.
        assertNull( trigger.get( CaptureRequest.JPEG_ORIENTATION ) );
        assertNull( preview().get( CaptureRequest.CONTROL_AF_TRIGGER ) );
        assertNull( preview().get( CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER ) );
        // The frame's result reports settled focus and exposure; the events from that frame are
        // cleared before the still arrives.
        run( "@frame" );
        host.events.clear();
        run( "@capture" );

        // Exactly two events arrive: the save first, then the capture completion.
        assertEquals( 2, host.events.size() );
        String saved = host.events.get( 0 );
        assertTrue( saved, saved.startsWith( "image:save:complete {\"path\":\"" ) );
        // The event starts with the 29 characters of "image:save:complete {\"path\":\"" and ends
        // with two characters, a quote and a brace. What remains is the JSON-escaped path, where
        // each "\/" becomes "/". The file must exist and not be empty.
        assertTrue( new File( saved.substring( 29, saved.length() - 2 ).replace( "\\/", "/" ) ).length() > 0 );
        assertEquals( "image:capture:complete {}", host.events.get( 1 ) );
        // Focus is let go once, and the preview goes on without triggers.
        assertEquals( CaptureRequest.CONTROL_AF_TRIGGER_CANCEL, (int) CameraDevices.Session.capturing.captureRequest.get( CaptureRequest.CONTROL_AF_TRIGGER ) );
        // After the cancel, the preview request holds IDLE, so it does not start or cancel the
        // focus scan again.
        assertEquals( CaptureRequest.CONTROL_AF_TRIGGER_IDLE, (int) preview().get( CaptureRequest.CONTROL_AF_TRIGGER ) );
    }

    @Test
    public void aFailedCaptureReturnsToPreview() throws Exception
    {
        connect();
        host.events.clear();
        assertEquals( "true", run( "device_captureImage \"0\" {\"saveToCameraRoll\":false,\"format\":\"jpeg\",\"waitForAdjustments\":false}" ) );
        CameraDevices.Session s = CameraDevices.Session.capturing;
        // Calls the failure callback on the capture's handler, as the camera would.
        s.captureHandler.post( () -> s.captureCallback.onCaptureFailed( s.session, s.captureRequest, null ) );
        // Running the handler's looper now delivers the failure before the checks below.
        shadowOf( s.captureHandler.getLooper() ).idle();
        assertEquals( List.of( "image:capture:error {\"error\":\"capture failed\"}" ), host.events );
        // A second capture is accepted, so the failure cleared the capture in progress and the
        // preview goes on.
        assertEquals( "true", run( "device_captureImage \"0\" {\"saveToCameraRoll\":false,\"format\":\"jpeg\",\"waitForAdjustments\":false}" ) );
    }

    @Test
    public void partialResultsWithoutAStateAreSkipped() throws Exception
    {
        connect();
        // "auto" exposure holds once a result says it has settled.
        run( "device_setExposureMode \"0\" \"exposure:mode:auto\"" );
        // This partial result has a white balance state but no exposure state, so it is skipped
        // and the exposure lock stays off.
        progressed( TotalCaptureResultBuilder.newBuilder()
                .set( CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED ).build() );
        assertEquals( false, preview().get( CaptureRequest.CONTROL_AE_LOCK ) );
        run( "@frame" );
        // A full preview frame carries the settled state, and only then does the lock go on.
        assertEquals( true, preview().get( CaptureRequest.CONTROL_AE_LOCK ) );

        // A capture that waits for adjustments needs a result that gives the focus mode too.
        run( "device_captureImage \"0\" {\"saveToCameraRoll\":false,\"format\":\"jpeg\",\"waitForAdjustments\":true}" );
        // This partial result has focus, exposure and white balance states but no focus mode, so
        // the capture does not move on to the still.
        progressed( TotalCaptureResultBuilder.newBuilder()
                .set( CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED )
                .set( CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED )
                .set( CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED ).build() );
        // The request the session last captured is still the trigger request with no JPEG
        // orientation, so no still has been asked for yet.
        assertNull( CameraDevices.Session.capturing.captureRequest.get( CaptureRequest.JPEG_ORIENTATION ) );
        run( "@frame" );
        // After a full frame the still request is sent, with the 90-degree orientation of the
        // upright display.
        assertEquals( 90, (int) CameraDevices.Session.capturing.captureRequest.get( CaptureRequest.JPEG_ORIENTATION ) );
    }

    /** The camera reports part of a preview frame's result. */
    private void progressed( CaptureResult result )
    {
        // Uses the repeating preview request and its handler, as a camera reporting part of a
        // preview frame's result would.
        CameraDevices.Session s = CameraDevices.Session.repeating;
        s.repeatingHandler.post( () -> s.repeatingCallback.onCaptureProgressed( s.session, s.repeatingRequest, result ) );
        // Running the looper makes the callback finish before the caller's next assertion.
        shadowOf( s.repeatingHandler.getLooper() ).idle();
    }

    @Test
    public void parameters() throws Exception
    {
        connect();
        // The example camera reports a torch and a flash, as getAvailableDevices listed them.
        assertEquals( "true", run( "device_isFlashSupported \"0\"" ) );
        assertEquals( "true", run( "device_isTorchSupported \"0\"" ) );
        assertEquals( "true", run( "device_isFocusSupported \"0\" \"focus:mode:auto\"" ) );
        assertEquals( "false", run( "device_isFocusSupported \"0\" \"focus:mode:macro\"" ) );
        assertEquals( "true", run( "device_isExposureSupported \"0\" \"exposure:mode:locked\"" ) );
        assertEquals( "true", run( "device_isWhiteBalanceSupported \"0\" \"white:balance:mode:auto\"" ) );

        assertEquals( "true", run( "device_setFlashMode \"0\" \"on\"" ) );
        // Flash "on" is set through the exposure mode as always-flash, not through FLASH_MODE.
        assertEquals( CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH, (int) preview().get( CaptureRequest.CONTROL_AE_MODE ) );
        assertEquals( "true", run( "device_setFlashMode \"0\" \"torch\"" ) );
        assertEquals( CaptureRequest.FLASH_MODE_TORCH, (int) preview().get( CaptureRequest.FLASH_MODE ) );
        // Leaving the torch takes a few frames: the new mode follows 100 ms later.
        assertEquals( "false", run( "device_setFlashMode \"0\" \"auto\"" ) );
        run( "idle 100" );
        run( "@frame" );
        assertEquals( CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, (int) preview().get( CaptureRequest.CONTROL_AE_MODE ) );

        assertEquals( "true", run( "device_setFocusMode \"0\" \"focus:mode:auto\"" ) );
        assertEquals( CaptureRequest.CONTROL_AF_MODE_AUTO, (int) preview().get( CaptureRequest.CONTROL_AF_MODE ) );
        // One request starts the focus scan; the preview does not start it again with every frame.
        assertEquals( CaptureRequest.CONTROL_AF_TRIGGER_START, (int) CameraDevices.Session.capturing.captureRequest.get( CaptureRequest.CONTROL_AF_TRIGGER ) );
        assertEquals( CaptureRequest.CONTROL_AF_TRIGGER_IDLE, (int) preview().get( CaptureRequest.CONTROL_AF_TRIGGER ) );
        assertEquals( "true", run( "device_setFocusPointOfInterest \"0\" 0.5 0.5" ) );
        // One region is set for the point.
        assertEquals( 1, preview().get( CaptureRequest.CONTROL_AF_REGIONS ).length );
        assertEquals( "true", run( "device_setWhiteBalanceMode \"0\" \"white:balance:mode:locked\"" ) );
        assertTrue( preview().get( CaptureRequest.CONTROL_AWB_LOCK ) );
        assertEquals( "true", run( "device_setExposurePointOfInterest \"0\" 0.5 0.5" ) );
        assertEquals( 1, preview().get( CaptureRequest.CONTROL_AE_REGIONS ).length );
        // The areas are round the points, on the 4000x3000 sensor.
        assertEquals( new Rect( 1800, 1350, 2200, 1650 ), preview().get( CaptureRequest.CONTROL_AE_REGIONS )[0].getRect() );
        assertEquals( "true", run( "device_setFocusPointOfInterest \"0\" 0.25 0.75" ) );
        // At (0.25, 0.75) the centre is (1000, 2250), which gives x 800 to 1200 and y 2100 to
        // 2400.
        assertEquals( new Rect( 800, 2100, 1200, 2400 ), preview().get( CaptureRequest.CONTROL_AF_REGIONS )[0].getRect() );

        // "auto" exposure measures once, then holds.
        assertEquals( "true", run( "device_setExposureMode \"0\" \"exposure:mode:auto\"" ) );
        // The lock stays off until a frame's result arrives.
        assertEquals( false, preview().get( CaptureRequest.CONTROL_AE_LOCK ) );
        run( "@frame" );
        // The same lock as in partialResultsWithoutAStateAreSkipped, here reached through a full
        // frame.
        assertEquals( true, preview().get( CaptureRequest.CONTROL_AE_LOCK ) );
    }

    @Test
    public void videoRecordingIsNotSupported() throws Exception
    {
        connect();
        assertVideoRecordingIsNotSupported( host );
    }

    /**
     * Takes the host as a parameter, so any connected ExampleHost can be checked the same way.
     */
    static void assertVideoRecordingIsNotSupported( ExampleHost host ) throws Exception
    {
        assertEquals( "false", host.run( "device_isRecordingVideoSupported \"0\"" ) );
        assertEquals( "false", host.run( "device_isRecordingVideo \"0\"" ) );
        // Starting is refused even with a full set of video options, so the "false" comes from the
        // lack of support, not from bad input.
        assertEquals( "false", host.run( "device_startRecordingVideo \"0\" \"video.mp4\" {\"width\":640,\"height\":480,\"format\":\"mp4\",\"saveToCameraRoll\":false}" ) );
        // Stopping with no recording in progress also answers "false".
        assertEquals( "false", host.run( "device_stopRecordingVideo \"0\"" ) );
    }
}
