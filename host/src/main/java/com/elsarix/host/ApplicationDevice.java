package com.elsarix.host;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device lines for 001_application: the power and screen state, accessibility, installed
 * activities, the system UI, the accelerometer, alarms, a reboot, and the activities the extension
 * asks to start, as Android would play them.
 */
class ApplicationDevice implements ExampleHost.DeviceLines
{
    /**
     * The example's process starting: Android creates the application's manifest providers before
     * any activity (androidx.startup's runs the libraries' initializers), which Robolectric 4.18.1
     * leaves out; the example device has an accelerometer; and background tasks run at once, so
     * each line finds the work of the lines before it done. A test sets up what it needs itself.
     */
    ApplicationDevice()
    {
        // This runs only for an example (elsarix.extension set) that has an application; otherwise
        // the constructor does nothing.
        if (System.getProperty( "elsarix.extension" ) == null || RuntimeEnvironment.getApplication() == null) return;
        Context context = RuntimeEnvironment.getApplication();
        try
        {
            // GET_META_DATA is asked for too, so each provider gets the meta-data entries
            // androidx.startup reads its initializers from. providers is null when the manifest
            // declares none.
            ProviderInfo[] providers = context.getPackageManager().getPackageInfo( context.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA ).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers)
            {
                // create(provider) hands over the ProviderInfo, so the provider knows its
                // authority and meta-data. The first failure, such as an unknown class, ends the
                // loop and is printed.
                Robolectric.buildContentProvider( Class.forName( provider.name ).asSubclass( ContentProvider.class ) ).create( provider );
            }
        }
        catch (Exception e)
        {
            System.out.println( "error: " + e );
        }
        // The sensor is added before any line plays, so getDefaultSensor(TYPE_ACCELEROMETER) finds
        // it for tilt.
        shadowOf( (SensorManager) context.getSystemService( Context.SENSOR_SERVICE ) ).addSensor( ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER ) );
        // Tasks then run on the calling thread, inside execute().
        ShadowPausedAsyncTask.overrideExecutor( Runnable::run );
    }


    @Override
    public boolean play( ExampleHost host, String name, String[] args ) throws Exception
    {
        Context context = host.activity.getApplication();
        // Any first argument other than "on", or no argument at all, means off.
        boolean on = args.length > 0 && args[0].equals( "on" );
        switch (name)
        {
            case "powersave":
                shadowOf( (PowerManager) context.getSystemService( Context.POWER_SERVICE ) ).setIsPowerSaveMode( on );
                // The shadow's setter sends nothing, so the change broadcast goes out here for the
                // receivers listening for it.
                context.sendBroadcast( new Intent( PowerManager.ACTION_POWER_SAVE_MODE_CHANGED ) );
                return true;
            case "idlemode":
                // The shadow sends the change broadcast itself.
                shadowOf( (PowerManager) context.getSystemService( Context.POWER_SERVICE ) ).setIsDeviceIdleMode( on );
                return true;
            case "touchexploration":
                AccessibilityManager accessibility = (AccessibilityManager) context.getSystemService( Context.ACCESSIBILITY_SERVICE );
                // Touch exploration counts only while accessibility is enabled, so the two move
                // together.
                shadowOf( accessibility ).setEnabled( on );
                shadowOf( accessibility ).setTouchExplorationEnabled( on );
                return true;
            case "handles":
                // An installed activity that views <scheme>: links.
                ComponentName viewer = new ComponentName( "viewer." + args[0], "viewer." + args[0] + ".ViewActivity" );
                IntentFilter filter = new IntentFilter( Intent.ACTION_VIEW );
                // Implicit activity intents resolve only to filters with CATEGORY_DEFAULT.
                // "handles geo" installs viewer.geo/.ViewActivity.
                filter.addCategory( Intent.CATEGORY_DEFAULT );
                filter.addDataScheme( args[0] );
                shadowOf( context.getPackageManager() ).addActivityIfNotPresent( viewer );
                shadowOf( context.getPackageManager() ).addIntentFilterForActivity( viewer, filter );
                return true;
            case "screen":
                shadowOf( (PowerManager) context.getSystemService( Context.POWER_SERVICE ) ).setIsScreenOn( on );
                context.sendBroadcast( new Intent( on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF ) );
                return true;
            case "systemui":
                // The system changes the bars' visibility, as a swipe does.
                host.activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged( Integer.parseInt( args[0] ) );
                return true;
            case "tilt":
                tilt( context, Integer.parseInt( args[0] ) );
                return true;
            case "alarm":
                alarm( context );
                return true;
            case "boot":
                // A reboot drops the scheduled alarms, then the system says it has booted.
                AlarmManager alarms = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
                // Each alarm is cancelled through its PendingIntent, as the app scheduled it.
                for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf( alarms ).getScheduledAlarms()) alarms.cancel( scheduled.operation );
                // The broadcast is sent after the alarms are gone, so receivers that reschedule
                // start from none.
                context.sendBroadcast( new Intent( Intent.ACTION_BOOT_COMPLETED ) );
                return true;
            case "dispose":
                // The runtime disposes the extension's context, as when the application closes.
                host.context.dispose();
                return true;
            case "keyboard":
                // An input method shows that many pixels high (0: it hides): the windows' visible
                // frame loses them, and the windows lay out again.
                float density = context.getResources().getDisplayMetrics().density;
                // A 1920 px decor with an 800 px keyboard at density 2.0 leaves 1120 px, so the
                // display becomes 560dp high.
                int visible = host.activity.getWindow().getDecorView().getHeight() - Integer.parseInt( args[0] );
                ShadowDisplayManager.changeDisplay( Display.DEFAULT_DISPLAY, "+h" + Math.round( visible / density ) + "dp" );
                WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
                // Listeners on every window's tree run, as they would after a real resize.
                for (String window : windows.getViewRootNames()) windows.getRootView( window ).getViewTreeObserver().dispatchOnGlobalLayout();
                return true;
            case "views":
                ViewGroup content = host.activity.findViewById( android.R.id.content );
                StringBuilder views = new StringBuilder( "views" );
                // Only the content view's direct children are listed, such as "views FrameLayout
                // ImageView(48x48)".
                for (int i = 0; i < content.getChildCount(); i++) views.append( " " ).append( describe( content.getChildAt( i ) ) );
                System.out.println( views );
                return true;
            case "open":
                open( context );
                return true;
        }
        // Returning false lets the host try other device lines for the name.
        return false;
    }


    /** Starts the activity the extension asked for last and says which it is. */
    private void open( Context context ) throws Exception
    {
        // The intent is taken off the recorded list, so it is started once. The result is null
        // when nothing was started.
        Intent intent = shadowOf( (android.app.Application) context ).getNextStartedActivity();
        if (intent == null)
        {
            System.out.println( "opened nothing" );
            return;
        }
        Class<? extends Activity> type;
        try
        {
            type = Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class );
        }
        catch (ClassNotFoundException e)
        {
            // An activity the example does not hold, such as the runtime's entry.
            System.out.println( "started " + intent.getComponent().flattenToShortString() + " " + intent.getExtras() );
            return;
        }
        // setup() runs create, start, postCreate and resume, and makes the activity visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity( type, intent ).setup();
        Activity opened = controller.get();
        // The preference screen is null when the activity added no preferences.
        String shows = opened instanceof PreferenceActivity && ((PreferenceActivity) opened).getPreferenceScreen() != null
                ? " showing " + ((PreferenceActivity) opened).getPreferenceScreen().getPreferenceCount() + " preference(s)" : "";
        System.out.println( "opened " + type.getName() + shows + (opened.isFinishing() ? ", finished" : "") );
        // A finished activity is stopped and destroyed, as Android does.
        if (opened.isFinishing()) controller.pause().stop().destroy();
    }


    /**
     * The accelerometer's readings of the device turned that many degrees clockwise from upright,
     * wavering by a degree or two as a held device's do.
     */
    private static void tilt( Context context, int degrees )
    {
        SensorManager sensors = (SensorManager) context.getSystemService( Context.SENSOR_SERVICE );
        Sensor accelerometer = sensors.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
        // The last reading is the exact angle (waver 0), so a listener that keeps the latest
        // reading ends there.
        for (int waver : new int[]{ 2, -2, 1, -1, 0 })
        {
            double angle = Math.toRadians( degrees + waver );
            // This is gravity as the sensor sees it: 0° gives (0, 9.81, 0) and 90° gives (-9.81,
            // 0, 0).
            float[] gravity = { (float) (-9.81 * Math.sin( angle )), (float) (9.81 * Math.cos( angle )), 0 };
            shadowOf( sensors ).sendSensorEventToListeners( SensorEventBuilder.newBuilder( accelerometer, gravity ).build() );
        }
    }


    /** Lets time pass until the next scheduled alarm is due, and fires it. */
    private static void alarm( Context context )
    {
        ShadowAlarmManager alarms = shadowOf( (AlarmManager) context.getSystemService( Context.ALARM_SERVICE ) );
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null)
        {
            System.out.println( "no alarm" );
            return;
        }
        // triggerAtTime is measured against the wall clock. An alarm already due fires without any
        // time passing.
        long wait = next.triggerAtTime - System.currentTimeMillis();
        // idleFor also runs whatever the main looper has scheduled within that span.
        if (wait > 0) shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( wait ) );
        // Only this one alarm fires; later ones wait for another "alarm" line.
        alarms.fireAlarm( next );
    }


    private static String describe( View view )
    {
        String name = view.getClass().getSimpleName();
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
        {
            // Drawables without an intrinsic size, such as a plain color, report -1.
            name += "(" + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight() + ")";
        }
        return name;
    }
}
