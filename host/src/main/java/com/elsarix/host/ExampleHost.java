/*
 * Drives an extension under Robolectric from text lines. The constructor sets up the activity,
 * loads the extension class by name, creates its context and records its status events. run then
 * treats each line as an idle period, a device-side line or a function call, converts call
 * arguments through splitArgs and toFREObject, and drains the main looper afterwards. AirActivity
 * passes each lifecycle step, result and configuration change to the AndroidActivityWrapper
 * singleton. main sets a system property and runs the Example test, which reads standard input and
 * disposes the context before the extension.
 */
package com.elsarix.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityState;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the AIR runtime's part under Robolectric: a live activity whose content holds the SurfaceView
 * the runtime draws in, its lifecycle forwarded through the AndroidActivityWrapper stand-in, and one
 * extension with its context. Calls are read one a line, "&lt;function key&gt; &lt;arg&gt; ...", each
 * arg a JSON value, bytes:&lt;hex&gt; (a ByteArray) or bitmap:&lt;w&gt;x&lt;h&gt; (a BitmapData);
 * "idle &lt;ms&gt;" lets time pass and "@..." lines play the device side.
 *
 * Run: main(extension class name), from the module whose manifest and resources are to be loaded.
 */
public class ExampleHost
{
    /** The activity the runtime runs in: it forwards its lifecycle, results and configuration. */
    public static class AirActivity extends Activity
    {
        /**
         * Set by onStop and cleared at the end of onStart, so the first start is reported as
         * STARTED and every start after a stop as RESTARTED.
         */
        private boolean _stopped;

        @Override
        protected void onCreate( Bundle savedInstanceState )
        {
            super.onCreate( savedInstanceState );
            FrameLayout content = new FrameLayout( this );
            content.addView( new SurfaceView( this ) );
            setContentView( content );
            // Registered only after setContentView, so the activity the wrapper receives already
            // holds a FrameLayout with one SurfaceView.
            AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity( this );
        }

        /**
         * The state is sent before _stopped is cleared; clearing it first would report every start
         * as STARTED.
         */
        @Override protected void onStart() { super.onStart(); state( _stopped ? ActivityState.RESTARTED : ActivityState.STARTED ); _stopped = false; }
        @Override protected void onResume() { super.onResume(); state( ActivityState.RESUMED ); }
        @Override protected void onPause() { super.onPause(); state( ActivityState.PAUSED ); }
        @Override protected void onStop() { super.onStop(); _stopped = true; state( ActivityState.STOPPED ); }
        @Override protected void onDestroy() { super.onDestroy(); state( ActivityState.DESTROYED ); }

        @Override
        protected void onActivityResult( int requestCode, int resultCode, Intent data )
        {
            super.onActivityResult( requestCode, resultCode, data );
            AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult( requestCode, resultCode, data );
        }

        @Override
        public void onConfigurationChanged( Configuration newConfig )
        {
            super.onConfigurationChanged( newConfig );
            AndroidActivityWrapper.GetAndroidActivityWrapper().onConfigurationChanged( newConfig );
        }

        /**
         * Looks the wrapper up on each call instead of keeping a reference, like the other
         * forwarding methods.
         */
        private static void state( ActivityState state )
        {
            AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityStateChanged( state );
        }
    }


    /** Plays device-side lines ("@name args...") for one kind of device; false when not its own. */
    public interface DeviceLines
    {
        /**
         * True when the line was handled; false makes run answer "error: unknown line".
         */
        boolean play( ExampleHost host, String name, String[] args ) throws Exception;
    }

    /** The device players the example knows, by the package of the module they play for. */
    static final Map<String, Supplier<DeviceLines>> DEVICES = Map.of(
            "com.elsarix.extension.application", ApplicationDevice::new,
            "com.elsarix.extension.bluetoothle", BluetoothDevices::new,
            "com.elsarix.extension.camera", CameraDevices::new,
            "com.elsarix.extension.notifications", NotificationsDevice::new );

    /**
     * Null when the application's package has no entry in DEVICES; then only the lines built into
     * play work.
     */
    private final DeviceLines _device;


    public final ActivityController<AirActivity> controller;
    public final Activity activity;
    public final FREExtension extension;
    public final FREContext context;
    public final Map<String, FREFunction> functions;
    /** Every status event sent so far, as "code data". */
    public final List<String> events = new ArrayList<>();


    /** Starts the activity and the extension; call it inside Robolectric. */
    public ExampleHost( String extensionClassName ) throws Exception
    {
        // The key is the package of the application Robolectric loaded from the module's manifest.
        Supplier<DeviceLines> device = DEVICES.get( RuntimeEnvironment.getApplication().getPackageName() );
        _device = device == null ? null : device.get();
        // setup() runs create, start, postCreate, resume and visible, so the wrapper has seen
        // STARTED and RESUMED before the extension is created.
        controller = Robolectric.buildActivity( AirActivity.class ).setup();
        activity = controller.get();
        // Needs a no-argument constructor; a missing class or constructor throws out of this
        // constructor and ends the run.
        extension = (FREExtension) Class.forName( extensionClassName ).getDeclaredConstructor().newInstance();
        extension.initialize();
        context = extension.createContext( "" );
        context.setStatusEventListener( ( code, data ) -> {
            // Adds under the list's own lock, so a listener call from another thread does not race
            // with readers that also lock it.
            synchronized (events)
            {
                events.add( code + " " + data );
            }
            System.out.println( "event " + code + " " + data );
        } );
        // Read once here; call looks every key up in this map.
        functions = context.getFunctions();
    }


    /** Runs one line and lets the main looper run; gives what the example prints for it (the returned value). */
    public String run( String line ) throws Exception
    {
        // Splits into the first word and the rest, so "  init 1 [2, 3]" gives "init" and "1 [2,
        // 3]".
        String[] words = line.trim().split( "\\s+", 2 );
        String rest = words.length > 1 ? words[1] : "";
        String out = null;
        if (words[0].equals( "idle" ))
        {
            // rest must be a whole number: "idle 500" moves the looper's clock 500 ms ahead and
            // runs what comes due; anything else throws NumberFormatException.
            shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( Long.parseLong( rest.trim() ) ) );
        }
        else if (words[0].startsWith( "@" ))
        {
            // Device arguments are split plainly at white space, unlike call arguments: "@grant a
            // b" gives ["a", "b"] and "@pause" gives an empty array.
            if (!play( words[0].substring( 1 ), rest.isEmpty() ? new String[0] : rest.split( "\\s+" ) ))
            {
                out = "error: unknown line " + words[0];
            }
        }
        else
        {
            // String.valueOf turns a null result into "null", so every call prints a return line,
            // while idle and handled device lines return null and print nothing.
            out = String.valueOf( call( words[0], rest ) );
        }
        // Runs after every kind of line, so work the step posted to the main looper is done before
        // the next line.
        shadowOf( Looper.getMainLooper() ).idle();
        return out;
    }


    /** Calls the function with the given key with the args written as on a line. */
    public FREObject call( String key, String args ) throws Exception
    {
        FREFunction function = functions.get( key );
        // Example prints this as an error line and goes on with the next line.
        if (function == null) throw new IllegalArgumentException( "no function " + key );
        List<FREObject> values = new ArrayList<>();
        // Each argument is converted in order; `"a b" 3` becomes a String and an int.
        for (String arg : splitArgs( args )) values.add( toFREObject( arg ) );
        return function.call( context, values.toArray( new FREObject[0] ) );
    }


    private boolean play( String name, String[] args ) throws Exception
    {
        // The built-in names are checked first, so a device player never sees them.
        switch (name)
        {
            case "pause": controller.pause(); return true;
            case "resume": controller.resume(); return true;
            // The wrapper sees PAUSED then STOPPED; restart() runs onRestart and onStart, so
            // "start" reports RESTARTED and then RESUMED.
            case "stop": controller.pause().stop(); return true;
            case "start": controller.restart().resume(); return true;
            // The arguments are permission names.
            case "grant": shadowOf( activity.getApplication() ).grantPermissions( args ); return true;
            case "deny": shadowOf( activity.getApplication() ).denyPermissions( args ); return true;
            // Any word other than grant denies; a line with no word throws
            // ArrayIndexOutOfBoundsException.
            case "answer": answer( args[0].equals( "grant" ) ); return true;
        }
        return _device != null && _device.play( this, name, args );
    }


    /** The user answers the permission request the extension started: the activity it started runs, and its request is granted or denied. */
    private void answer( boolean grant ) throws Exception
    {
        // Takes the next started activity off the host's list; when the extension started none,
        // nothing happens.
        Intent intent = shadowOf( activity ).getNextStartedActivity();
        if (intent == null) return;
        // The started class is built with its own intent and set up, so the request it makes while
        // being set up can be read next.
        Activity requester = Robolectric.buildActivity(
                Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class ), intent ).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf( requester ).getLastRequestedPermission();
        Intent dialog = shadowOf( activity ).peekNextStartedActivity();
        // A system permission dialog that follows is taken off the list too, so it does not show
        // up later as an activity the application opened.
        if (dialog != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals( dialog.getAction() )) shadowOf( activity ).getNextStartedActivity();
        // One result per requested permission, all the same.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill( results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED );
        // The application's permissions are changed as well, so later permission checks agree with
        // the result delivered.
        if (grant) shadowOf( activity.getApplication() ).grantPermissions( request.requestedPermissions );
        else shadowOf( activity.getApplication() ).denyPermissions( request.requestedPermissions );
        requester.onRequestPermissionsResult( request.requestCode, request.requestedPermissions, results );
    }


    /** Splits at white space outside strings, arrays and objects. */
    static List<String> splitArgs( String args )
    {
        // Example: `1 "a b" [2, 3] {"k": "v w"}` gives four parts; depth counts open brackets and
        // braces, so white space inside them stays in the part.
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < args.length(); i++)
        {
            char c = args.charAt( i );
            if (inString)
            {
                // A backslash and the character after it are copied together, so an escaped quote
                // does not end the string.
                if (c == '\\') part.append( c ).append( args.charAt( ++i ) );
                else { part.append( c ); inString = c != '"'; }
                continue;
            }
            if (Character.isWhitespace( c ) && depth == 0)
            {
                // Runs of white space produce no empty parts; a blank input gives an empty list.
                if (part.length() > 0) parts.add( part.toString() );
                part.setLength( 0 );
                continue;
            }
            if (c == '"') inString = true;
            else if (c == '[' || c == '{') depth++;
            else if (c == ']' || c == '}') depth--;
            part.append( c );
        }
        if (part.length() > 0) parts.add( part.toString() );
        return parts;
    }


    /**
     * "bytes:0aff" gives a ByteArray of length 2 holding 10 and 255, and an odd trailing digit is
     * ignored by the division by 2. "bitmap:4x3" gives a 4 by 3 BitmapData filled with the fixed
     * four bytes. Anything else is read as one JSON value.
     */
    static FREObject toFREObject( String arg ) throws Exception
    {
        if (arg.startsWith( "bytes:" ))
        {
            String hex = arg.substring( 6 );
            FREByteArray bytes = FREByteArray.newByteArray();
            // The length is set before getBytes, so the buffer has room for every byte put.
            bytes.setProperty( "length", FREObject.newObject( hex.length() / 2 ) );
            for (int i = 0; i < hex.length() / 2; i++)
            {
                // The cast wraps values above 127, so ff is stored as -1.
                bytes.getBytes().put( i, (byte) Integer.parseInt( hex.substring( 2 * i, 2 * i + 2 ), 16 ) );
            }
            return bytes;
        }
        if (arg.startsWith( "bitmap:" ))
        {
            String[] size = arg.substring( 7 ).split( "x" );
            // A size with no height after the x throws ArrayIndexOutOfBoundsException.
            return FREBitmapData.newBitmapData( Integer.parseInt( size[0] ), Integer.parseInt( size[1] ), false,
                    new Byte[]{ (byte) 0xff, (byte) 0x33, (byte) 0x66, (byte) 0x99 } );
        }
        // Only the first JSON value is read; an unquoted word such as abc becomes the String
        // "abc".
        return toFREObject( new JSONTokener( arg ).nextValue() );
    }

    /**
     * Converts recursively: 3 becomes an int, while 3.5 and numbers too large for an int become
     * doubles.
     */
    private static FREObject toFREObject( Object json ) throws Exception
    {
        // JSON null becomes a null argument.
        if (json == null || json == JSONObject.NULL) return null;
        if (json instanceof Boolean) return FREObject.newObject( (Boolean) json );
        if (json instanceof String) return FREObject.newObject( (String) json );
        if (json instanceof Integer) return FREObject.newObject( (int) (Integer) json );
        if (json instanceof Number) return FREObject.newObject( ((Number) json).doubleValue() );
        if (json instanceof JSONArray)
        {
            JSONArray array = (JSONArray) json;
            FREArray freArray = FREArray.newArray( array.length() );
            for (int i = 0; i < array.length(); i++) freArray.setObjectAt( i, toFREObject( array.get( i ) ) );
            return freArray;
        }
        // Any other value is taken to be a JSONObject.
        JSONObject object = (JSONObject) json;
        // A plain Object, made with no constructor arguments, gets one property per key, each
        // value converted by this method.
        FREObject freObject = FREObject.newObject( "Object", null );
        for (Iterator<String> keys = object.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            freObject.setProperty( key, toFREObject( object.get( key ) ) );
        }
        return freObject;
    }


    // The example: runs the lines from standard input.

    @RunWith( RobolectricTestRunner.class )
    @Config( sdk = 35 )
    public static class Example
    {
        @Test
        public void run() throws Exception
        {
            // Read from the property that main sets, because the test runner creates this class
            // itself.
            String extensionClassName = System.getProperty( "elsarix.extension" );
            ExampleHost host = new ExampleHost( extensionClassName );
            System.out.println( "started " + extensionClassName );
            BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
            for (String line; (line = in.readLine()) != null; )
            {
                // Blank lines and lines starting with # are skipped.
                if (line.trim().isEmpty() || line.startsWith( "#" )) continue;
                try
                {
                    // An exception from one line is printed, and the loop goes on to the next
                    // line.
                    String out = host.run( line );
                    if (out != null) System.out.println( "return " + out );
                }
                catch (Exception e)
                {
                    System.out.println( "error: " + e );
                }
            }
            // The context is disposed before the extension that created it.
            host.context.dispose();
            host.extension.dispose();
        }
    }

    /**
     * args[0] names the FREExtension class. The exit code is 1 when the test fails, for example
     * when the host cannot be constructed.
     */
    public static void main( String[] args )
    {
        System.setProperty( "elsarix.extension", args[0] );
        List<Failure> failures = JUnitCore.runClasses( Example.class ).getFailures();
        for (Failure failure : failures) System.out.println( "error: " + failure.getTrace() );
        System.exit( failures.isEmpty() ? 0 : 1 );
    }
}
