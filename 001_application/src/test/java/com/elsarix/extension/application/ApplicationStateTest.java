/*
 * Robolectric tests for the extension's lifecycle and device-facing features, each checking the
 * JSON returned by host.run, the events in host.events, or the Android state left behind. Setup
 * runs AsyncTask work on the calling thread and gives the device an accelerometer, so alarm saves
 * and orientation readings happen in step with the test. Hosts are built lazily through host(), so
 * a test can prepare the environment first. One test needs the startup provider created before its
 * host, and the splash test needs no host at all. Timing-dependent steps are driven by "idle"
 * commands that advance the clock.
 */
package com.elsarix.extension.application;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.startup.InitializationProvider;

import com.elsarix.extension.application.alarms.AlarmActivity;
import com.elsarix.extension.application.splash.SplashActivity;
import com.elsarix.host.ExampleHost;
import com.google.common.util.concurrent.MoreExecutors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Part two of the extension's jobs: state events, display, auto start, orientation, alarms, keyboard, views, splash. */
@RunWith( RobolectricTestRunner.class )
public class ApplicationStateTest
{
    /**
     * Set by host(); stays null in the test that never calls it.
     */
    private ExampleHost host;
    /**
     * The Robolectric application, used to read activities started outside the host's activity and
     * to reach system services.
     */
    private Application application;

    @Before
    public void start() throws Exception
    {
        // Taken first because the executor override and the sensor must be in place before any
        // host is built.
        application = RuntimeEnvironment.getApplication();
        // Alarm saves run at once, and the device has an accelerometer.
        ShadowPausedAsyncTask.overrideExecutor( MoreExecutors.directExecutor() );
        shadowOf( (SensorManager) application.getSystemService( Context.SENSOR_SERVICE ) ).addSensor( ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER ) );
    }

    /**
     * Stores the new host in the field as well as returning it, so tests can call it for its side
     * effect.
     */
    private ExampleHost host() throws Exception
    {
        return host = new ExampleHost( ApplicationExtension.class.getName() );
    }

    @Test
    public void splashOpensTheLaunchActivity() throws Exception
    {
        // The splash intent is already queued on the application before any host exists, so
        // starting the application alone opens SplashActivity.
        Intent splash = shadowOf( application ).getNextStartedActivity();
        assertEquals( SplashActivity.class.getName(), splash.getComponent().getClassName() );
        // Creating the activity is enough for it to launch the entry activity and finish itself.
        SplashActivity activity = Robolectric.buildActivity( SplashActivity.class, splash ).setup().get();
        assertTrue( activity.isFinishing() );
        // The launch intent resolves to the package's AppEntry activity.
        assertEquals( application.getPackageName() + ".AppEntry", shadowOf( application ).getNextStartedActivity().getComponent().getClassName() );
    }

    @Test
    public void applicationStateEvents() throws Exception
    {
        // Android creates the manifest's androidx.startup provider as the process starts.
        Robolectric.setupContentProvider( InitializationProvider.class, application.getPackageName() + ".androidx-startup" );
        host();
        // Before any listener is added there is no deactivate code; once one is added, the code
        // reads deactivate:home.
        assertEquals( "null", host.run( "getDeactivateCode" ) );
        // Drops whatever construction dispatched, so the list starts with the sequence below.
        host.events.clear();
        host.run( "addEventListener \"applicationstate:deactivate\"" );
        assertEquals( "\"deactivate:home\"", host.run( "getDeactivateCode" ) );
        // A plain pause gives deactivate:home, but a pause after the screen goes off gives
        // deactivate:lock. Background is expected only after the stop and a 1000 ms idle, and it
        // carries the last deactivate code; start then yields foreground followed by activate.
        host.run( "@pause" );
        host.run( "@resume" );
        host.run( "@screen off" );
        host.run( "@pause" );
        host.run( "@screen on" );
        host.run( "@resume" );
        host.run( "@stop" );
        host.run( "idle 1000" );
        host.run( "@start" );
        // The listener is removed only after the last step, so every event of the sequence is
        // recorded.
        host.run( "removeEventListener \"applicationstate:deactivate\"" );
        // Activate and foreground carry an empty code, and every description is empty.
        assertEquals( "[applicationstate:deactivate {\"code\":\"deactivate:home\",\"description\":\"\"}, "
                        + "applicationstate:activate {\"code\":\"\",\"description\":\"\"}, "
                        + "applicationstate:deactivate {\"code\":\"deactivate:lock\",\"description\":\"\"}, "
                        + "applicationstate:activate {\"code\":\"\",\"description\":\"\"}, "
                        + "applicationstate:deactivate {\"code\":\"deactivate:home\",\"description\":\"\"}, "
                        + "applicationstate:background {\"code\":\"deactivate:home\",\"description\":\"\"}, "
                        + "applicationstate:foreground {\"code\":\"\",\"description\":\"\"}, "
                        + "applicationstate:activate {\"code\":\"\",\"description\":\"\"}]",
                host.events.toString() );
    }

    @Test
    public void legacyDisplayMode() throws Exception
    {
        host();
        Window window = host.activity.getWindow();
        // Fullscreen puts back the visibility that the first mode call found.
        host.run( "display_getSystemUiVisibility" );
        host.run( "setDisplayMode \"immersive\"" );
        host.run( "setDisplayMode \"fullscreen\"" );
        // After immersive, the first fullscreen call restores the visibility found by the earlier
        // get, here 0.
        assertEquals( 0, window.getDecorView().getSystemUiVisibility() );
        host.run( "setDisplayMode \"fullscreen\"" );
        // A second fullscreen call sets the window's FLAG_FULLSCREEN.
        assertTrue( shadowOf( window ).getFlag( WindowManager.LayoutParams.FLAG_FULLSCREEN ) );
        host.run( "setDisplayMode \"normal\"" );
        // Normal clears FLAG_FULLSCREEN and sets FLAG_FORCE_NOT_FULLSCREEN in its place.
        assertFalse( shadowOf( window ).getFlag( WindowManager.LayoutParams.FLAG_FULLSCREEN ) );
        assertTrue( shadowOf( window ).getFlag( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN ) );
        host.run( "setDisplayMode \"ui:navigation:lowprofile\"" );
        // The ui:navigation:lowprofile mode sets exactly SYSTEM_UI_FLAG_LOW_PROFILE on the decor
        // view.
        assertEquals( View.SYSTEM_UI_FLAG_LOW_PROFILE, window.getDecorView().getSystemUiVisibility() );
        host.events.clear();
        host.run( "@systemui 2" );
        // A visibility change of 2, the hide-navigation flag, is reported as ui:navigation:changed
        // with ui:navigation:hide as data.
        assertEquals( "[ui:navigation:changed ui:navigation:hide]", host.events.toString() );
        // This call answers false here.
        assertEquals( "false", host.run( "setStatusBarHidden true" ) );
    }

    @Test
    public void autoStart() throws Exception
    {
        host();
        // A fresh host reports neither an auto start nor auto start enabled, and a boot while
        // disabled starts nothing.
        assertEquals( "false", host.run( "wasAutoStarted" ) );
        assertEquals( "false", host.run( "isAutoStartEnabled" ) );
        shadowOf( application ).clearNextStartedActivities();
        host.run( "@boot" );
        assertNull( shadowOf( application ).getNextStartedActivity() );

        // Once enabled, a boot starts the package's AppEntry activity.
        assertEquals( "true", host.run( "setAutoStart true" ) );
        assertEquals( "true", host.run( "isAutoStartEnabled" ) );
        host.run( "@boot" );
        Intent entry = shadowOf( application ).getNextStartedActivity();
        assertEquals( application.getPackageName() + ".AppEntry", entry.getComponent().getClassName() );
        // wasAutoStarted reads the activity's intent, so the boot intent is put on the host
        // activity before asking.
        host.activity.setIntent( entry );
        assertEquals( "true", host.run( "wasAutoStarted" ) );
    }

    @Test
    public void displayController() throws Exception
    {
        host();
        Window window = host.activity.getWindow();
        // The cutout modes that the window is told of.
        List<Integer> applied = new ArrayList<>();
        // Wraps the activity's window callback in a proxy that records the cutout mode of each
        // attribute change, then forwards every call to the original, so the activity still sees
        // it.
        Window.Callback activity = window.getCallback();
        window.setCallback( (Window.Callback) Proxy.newProxyInstance( getClass().getClassLoader(), new Class<?>[]{ Window.Callback.class }, ( proxy, method, args ) -> {
            if (method.getName().equals( "onWindowAttributesChanged" )) applied.add( ((WindowManager.LayoutParams) args[0]).layoutInDisplayCutoutMode );
            return method.invoke( activity, args );
        } ) );
        // Fullscreen with short edges sets the stable, layout-fullscreen and fullscreen visibility
        // flags, the window's FLAG_FULLSCREEN and the short-edges cutout mode together.
        assertEquals( "true", host.run( "display_setDisplayMode \"fullscreen\" \"cutout_short_edges\"" ) );
        assertEquals( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN,
                window.getDecorView().getSystemUiVisibility() );
        assertTrue( shadowOf( window ).getFlag( WindowManager.LayoutParams.FLAG_FULLSCREEN ) );
        assertEquals( WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.getAttributes().layoutInDisplayCutoutMode );
        assertEquals( "true", host.run( "display_setLayoutMode \"cutout_never\"" ) );
        // and the window is told of it.
        assertEquals( WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER, (int) applied.get( applied.size() - 1 ) );
        // The test display has no cutout, so nothing is affected and the cutout description is an
        // empty JSON object string.
        assertEquals( "false", host.run( "display_willCutoutAffectView" ) );
        assertEquals( "\"{}\"", host.run( "display_getDisplayCutout" ) );

        // Style flags stay through a mode change; manual flags stop the modes.
        host.run( "setStatusBarStyle 4" );
        host.run( "setNavigationBarStyle 2" );
        host.run( "display_setDisplayMode \"normal\" \"cutout_default\"" );
        // After switching back to normal, only the light status bar and light navigation bar flags
        // remain.
        assertEquals( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, window.getDecorView().getSystemUiVisibility() );
        // Once the visibility is set by hand, a later style call leaves it at 4.
        assertEquals( "true", host.run( "display_setSystemUiVisibility 4" ) );
        assertEquals( "4", host.run( "display_getSystemUiVisibility" ) );
        host.run( "setStatusBarStyle 0" );
        assertEquals( "4", host.run( "display_getSystemUiVisibility" ) );

        // The 0.5 alpha becomes 127 (0.5 × 255 = 127.5, truncated), so red 16711680 becomes
        // 0x7fff0000.
        assertEquals( "true", host.run( "setStatusBarColour 16711680 0.5" ) );
        assertEquals( 0x7fff0000, window.getStatusBarColor() );
        // With no alpha given, the colour is opaque: 255 becomes 0xff0000ff.
        assertEquals( "true", host.run( "setNavigationBarColour 255" ) );
        assertEquals( 0xff0000ff, window.getNavigationBarColor() );
        // The test window has no status bar, so its height reads 0.
        assertEquals( "0", host.run( "getStatusBarHeight" ) );

        assertEquals( "\"light\"", host.run( "display_userInterfaceStyle" ) );
        RuntimeEnvironment.setQualifiers( "+night" );
        // Copies the application's new uiMode into the activity's configuration, which the
        // qualifier change alone does not update.
        host.activity.getResources().getConfiguration().uiMode = application.getResources().getConfiguration().uiMode;
        // With the night qualifier in the activity's configuration, the style reads dark.
        assertEquals( "\"dark\"", host.run( "display_userInterfaceStyle" ) );
    }

    @Test
    public void orientationEvents() throws Exception
    {
        host();
        // Starting returns true, and readings are only reported after time passes.
        assertEquals( "true", host.run( "startGeneratingDeviceOrientationEvents" ) );
        host.run( "@tilt 0" );
        host.run( "@tilt 90" );
        // Tilts alone dispatch nothing until the clock is advanced.
        assertTrue( host.events.isEmpty() );
        // After a 400 ms idle a single event appears, for the 90° tilt, as rotatedRight; a later
        // 270° tilt gives rotatedLeft.
        host.run( "idle 400" );
        host.run( "@tilt 270" );
        host.run( "idle 400" );
        assertEquals( "[orientation:changed {\"orientation\":\"rotatedRight\"}, orientation:changed {\"orientation\":\"rotatedLeft\"}]",
                host.events.toString() );
        // Lying flat, the device has no orientation to send.
        SensorManager sensors = (SensorManager) application.getSystemService( Context.SENSOR_SERVICE );
        // Five readings with gravity along the z axis only, as when the device lies flat.
        for (int i = 0; i < 5; i++)
            shadowOf( sensors ).sendSensorEventToListeners( SensorEventBuilder.newBuilder( sensors.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ), new float[]{ 0, 0, 9.81f } ).build() );
        host.run( "idle 400" );
        // The flat readings add no event.
        assertEquals( 2, host.events.size() );
        assertEquals( "true", host.run( "stopGeneratingDeviceOrientationEvents" ) );
        host.run( "@tilt 180" );
        host.run( "idle 400" );
        // After stopping, a tilt followed by an idle adds nothing.
        assertEquals( 2, host.events.size() );
    }

    @Test
    public void alarms() throws Exception
    {
        host();
        ShadowAlarmManager alarms = shadowOf( (AlarmManager) application.getSystemService( Context.ALARM_SERVICE ) );
        // past is one second ago and later is one hour ahead (3 600 000 ms), so alarm 1 is due at
        // once and alarms 2 and 3 wait.
        long past = System.currentTimeMillis() - 1000, later = System.currentTimeMillis() + 3600000;
        assertEquals( "true", host.run( "alarmManager_isSupported" ) );
        assertEquals( "true", host.run( "alarmManager_setAlarm " + alarm( 1, 0, past, "one", true, false ) ) );
        assertEquals( "true", host.run( "alarmManager_setAlarm " + alarm( 2, 60000, later, "two", false, false ) ) );
        assertEquals( "true", host.run( "alarmManager_setAlarm " + alarm( 3, 0, later, "three", false, false ) ) );
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals( 3, scheduled.size() );
        // The earliest alarm is the exact one, so the next scheduled alarm uses an exact window.
        assertEquals( ShadowAlarmManager.WINDOW_EXACT, alarms.peekNextScheduledAlarm().getWindowLengthMs() );
        // The repeating alarm keeps its 60 000 ms interval.
        assertEquals( 60000, scheduled.stream().filter( a -> a.triggerAtTime == later && a.interval > 0 ).findFirst().get().interval );

        // A fired one-shot alarm sends its event and does not come back after a reboot.
        host.run( "@alarm" );
        // Only alarm 1, the one already due, fires, and its event carries the id and data in the
        // AlarmEvent format.
        assertEquals( "[alarm {\"id\":1,\"data\":\"one\"}]", host.events.toString() );
        assertEquals( "true", host.run( "alarmManager_cancelAlarmById 3" ) );
        // Cancelling an id that was never set answers false.
        assertEquals( "false", host.run( "alarmManager_cancelAlarmById 9" ) );
        // After reboot only alarm 2 is scheduled again: alarm 1 already fired once and alarm 3 was
        // cancelled.
        host.run( "@boot" );
        assertEquals( 1, alarms.getScheduledAlarms().size() );
        assertEquals( later, alarms.peekNextScheduledAlarm().triggerAtTime );
        // Cancelling with the full alarm description removes alarm 2, leaving nothing scheduled.
        assertEquals( "true", host.run( "alarmManager_cancelAlarm " + alarm( 2, 60000, later, "two", false, false ) ) );
        assertTrue( alarms.getScheduledAlarms().isEmpty() );

        // Without a live manager the event is queued, the application is launched, and register replays it.
        host.run( "alarmManager_setAlarm " + alarm( 4, 0, past, "four", false, true ) );
        host.run( "@dispose" );
        host.run( "@alarm" );
        // With the host disposed, firing adds no event and starts AlarmActivity, because alarm 4
        // asks to launch the application.
        assertEquals( 1, host.events.size() );
        assertEquals( AlarmActivity.class.getName(), shadowOf( application ).getNextStartedActivity().getComponent().getClassName() );
        assertEquals( "true", host.run( "alarmManager_register" ) );
        // register delivers the queued alarm 4 event, and the window can then show over the lock
        // screen.
        assertEquals( "alarm {\"id\":4,\"data\":\"four\"}", host.events.get( 1 ) );
        assertTrue( shadowOf( host.activity.getWindow() ).getFlag( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED ) );

        // A repeating alarm fires again after its interval.
        host.run( "alarmManager_setAlarm " + alarm( 6, 60000, past, "six", true, false ) );
        host.run( "@alarm" );
        // Fired twice, alarm 6 gives events at indexes 2 and 3, so it is still scheduled after its
        // first firing.
        host.run( "@alarm" );
        assertEquals( "alarm {\"id\":6,\"data\":\"six\"}", host.events.get( 3 ) );

        host.run( "alarmManager_setAlarm " + alarm( 5, 0, later, "five", false, false ) );
        // cancelAllAlarms removes the newly added alarm 5 and every other alarm.
        assertEquals( "true", host.run( "alarmManager_cancelAllAlarms" ) );
        assertTrue( alarms.getScheduledAlarms().isEmpty() );
    }

    /**
     * Builds the JSON alarm description used by setAlarm and cancelAlarm. data is placed between
     * quotes as it stands, so only plain words are passed.
     */
    private static String alarm( int id, long interval, long timestamp, String data, boolean exact, boolean launch )
    {
        return String.format( "{\"id\":%d,\"interval\":%d,\"timestamp\":%d,\"data\":\"%s\",\"isExact\":%b,\"willLaunchApplication\":%b}",
                id, interval, timestamp, data, exact, launch );
    }

    @Test
    public void softKeyboard() throws Exception
    {
        host();
        // Each adjust mode maps onto the matching soft-input mode of the window.
        assertEquals( "true", host.run( "softKeyboard_setAdjustMode \"adjust_pan\"" ) );
        assertEquals( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, host.activity.getWindow().getAttributes().softInputMode );
        host.run( "softKeyboard_setAdjustMode \"adjust_resize\"" );
        assertEquals( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, host.activity.getWindow().getAttributes().softInputMode );

        // The monitor's popup measures no keyboard: nothing below the full window.
        host.run( "idle 1000" );
        View decor = host.activity.getWindow().getDecorView();
        // With no keyboard, width is the decor width, height 0, x 0 and y the decor height, that
        // is a zero-height area along the bottom edge.
        assertEquals( String.valueOf( decor.getWidth() ), host.run( "softKeyboard_getWidth" ) );
        assertEquals( "0", host.run( "softKeyboard_getHeight" ) );
        assertEquals( "0", host.run( "softKeyboard_getX" ) );
        assertEquals( String.valueOf( decor.getHeight() ), host.run( "softKeyboard_getY" ) );

        // A keyboard showing, growing, then hiding.
        host.run( "@keyboard 200" );
        // A keyboard of 200 pixels reads back as that height.
        assertEquals( "200", host.run( "softKeyboard_getHeight" ) );
        host.run( "@keyboard 220" );
        host.run( "@keyboard 0" );
        // Growing to 220 adds no event, so only showing and hiding dispatch one each.
        assertEquals( "[softKeyboardActivate {}, softKeyboardDeactivate {}]", host.events.toString() );
    }

    @Test
    public void viewHelpers() throws Exception
    {
        host();
        ViewGroup content = host.activity.findViewById( android.R.id.content );
        // The overlay is added as a second child of the content view, on top of the runtime's
        // frame.
        host.run( "addBitmapOverlay bitmap:4x4" );
        assertEquals( 2, content.getChildCount() );
        BitmapDrawable overlay = (BitmapDrawable) ((ImageView) content.getChildAt( 1 )).getDrawable();
        // The bottom-right pixel of the 4×4 overlay must keep the test bitmap's colour.
        assertEquals( 0xff336699, overlay.getBitmap().getPixel( 3, 3 ) );
        host.run( "removeBitmapOverlay" );
        // Removing the overlay leaves only the original child.
        assertEquals( 1, content.getChildCount() );

        // Both helpers focus the SurfaceView the runtime draws in; the black screen helper also takes it off the top.
        ViewGroup frame = (ViewGroup) content.getChildAt( 0 );
        // The SurfaceView is the first child of the frame inside content.
        SurfaceView air = (SurfaceView) frame.getChildAt( 0 );
        // Gives focus to the frame and puts the SurfaceView on top, so each helper has something
        // to change.
        frame.setFocusable( true );
        air.setFocusableInTouchMode( true );
        air.setZOrderOnTop( true );
        frame.requestFocus();
        host.run( "blackScreenHelper" );
        // The SurfaceView stays the frame's first child, is no longer ordered on top, and holds
        // focus.
        assertEquals( air, frame.getChildAt( 0 ) );
        assertFalse( air.isZOrderedOnTop() );
        assertTrue( air.isFocused() );
        frame.requestFocus();
        // Focus is given back to the frame first, so the back button helper must move it to the
        // SurfaceView again.
        host.run( "backButtonHelper" );
        assertTrue( air.isFocused() );
    }
}
