package com.elsarix.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.preference.PreferenceActivity;
import android.view.accessibility.AccessibilityManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device lines for 001_application: the power state, accessibility, installed activities, and the
 * activities the extension asks to start, as Android would play them.
 */
class ApplicationDevice implements ExampleHost.DeviceLines
{
    /** The activity opened last by "@open". */
    private Activity _opened;


    @Override
    public boolean play( ExampleHost host, String name, String[] args ) throws Exception
    {
        Context context = host.activity.getApplication();
        boolean on = args.length > 0 && args[0].equals( "on" );
        switch (name)
        {
            case "powersave":
                shadowOf( (PowerManager) context.getSystemService( Context.POWER_SERVICE ) ).setIsPowerSaveMode( on );
                context.sendBroadcast( new Intent( PowerManager.ACTION_POWER_SAVE_MODE_CHANGED ) );
                return true;
            case "idlemode":
                // The shadow sends the change broadcast itself.
                shadowOf( (PowerManager) context.getSystemService( Context.POWER_SERVICE ) ).setIsDeviceIdleMode( on );
                return true;
            case "touchexploration":
                AccessibilityManager accessibility = (AccessibilityManager) context.getSystemService( Context.ACCESSIBILITY_SERVICE );
                shadowOf( accessibility ).setEnabled( on );
                shadowOf( accessibility ).setTouchExplorationEnabled( on );
                return true;
            case "handles":
                // An installed activity that views <scheme>: links.
                ComponentName viewer = new ComponentName( "viewer." + args[0], "viewer." + args[0] + ".ViewActivity" );
                IntentFilter filter = new IntentFilter( Intent.ACTION_VIEW );
                filter.addCategory( Intent.CATEGORY_DEFAULT );
                filter.addDataScheme( args[0] );
                shadowOf( context.getPackageManager() ).addActivityIfNotPresent( viewer );
                shadowOf( context.getPackageManager() ).addIntentFilterForActivity( viewer, filter );
                return true;
            case "open":
                open( context );
                return true;
            case "answer":
                answer( context, args[0].equals( "grant" ) );
                return true;
        }
        return false;
    }


    /** Starts the activity the extension asked for last and says which it is. */
    private void open( Context context ) throws Exception
    {
        Intent intent = shadowOf( (android.app.Application) context ).getNextStartedActivity();
        if (intent == null)
        {
            System.out.println( "opened nothing" );
            return;
        }
        Class<? extends Activity> type = Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class );
        _opened = Robolectric.buildActivity( type, intent ).setup().get();
        String shows = _opened instanceof PreferenceActivity && ((PreferenceActivity) _opened).getPreferenceScreen() != null
                ? " showing " + ((PreferenceActivity) _opened).getPreferenceScreen().getPreferenceCount() + " preference(s)" : "";
        System.out.println( "opened " + type.getName() + shows + (_opened.isFinishing() ? ", finished" : "") );
    }


    /** Answers the permission request of the activity opened last: grants or denies what it asked for. */
    private void answer( Context context, boolean grant )
    {
        ShadowActivity.PermissionsRequest request = shadowOf( _opened ).getLastRequestedPermission();
        if (grant) shadowOf( (android.app.Application) context ).grantPermissions( request.requestedPermissions );
        else shadowOf( (android.app.Application) context ).denyPermissions( request.requestedPermissions );
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill( results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED );
        _opened.onRequestPermissionsResult( request.requestCode, request.requestedPermissions, results );
    }
}
