/*
 * Robolectric tests that drive the extension through an ExampleHost, one command string at a time,
 * and check either the JSON text that host.run returns or the Android state left on host.activity.
 * Commands that start with "@" stand for device-side changes, such as a permission answer or
 * power-save toggle, whose effects the tests then read back. Events the extension dispatches
 * collect in host.events as "code data" strings in dispatch order, so indexes into it follow the
 * order of the steps. Each test gets a fresh host from the @Before method.
 */
package com.elsarix.extension.application;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elsarix.extension.application.permissions.AuthorisationActivity;
import com.elsarix.extension.application.settings.SettingsActivity;
import com.elsarix.host.ExampleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Part one of the extension's jobs: information, permission, device, preferences and settings. */
@RunWith( RobolectricTestRunner.class )
public class ApplicationExtensionTest
{
    /**
     * Rebuilt before each test, so events and activity state never carry over between tests.
     */
    private ExampleHost host;

    @Before
    public void start() throws Exception
    {
        host = new ExampleHost( ApplicationExtension.class.getName() );
    }

    /**
     * Results come back as JSON text, so strings keep their quotes and booleans do not.
     */
    @Test
    public void extensionInfo() throws Exception
    {
        assertEquals( "true", host.run( "isSupported" ) );
        assertEquals( "\"3\"", host.run( "version" ) );
        assertEquals( "\"Android\"", host.run( "implementation" ) );
    }

    @Test
    public void requestsOrientation() throws Exception
    {
        // rotatedLeft maps to landscape and upsideDown to reverse portrait, while the unrecognised
        // name "sideways" falls back to plain portrait.
        assertEquals( "true", host.run( "setRequestedOrientation \"rotatedLeft\"" ) );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation() );
        host.run( "setRequestedOrientation \"upsideDown\"" );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, host.activity.getRequestedOrientation() );
        host.run( "setRequestedOrientation \"sideways\"" );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation() );
    }

    @Test
    public void requestsPhoneStatePermission() throws Exception
    {
        // Before any request the status is not_determined. Once the package manager reports that a
        // rationale is due, the same ungranted permission reads as should_explain.
        assertEquals( "\"not_determined\"", host.run( "authorisationStatus" ) );
        assertEquals( "false", host.run( "hasAccess" ) );
        shadowOf( host.activity.getPackageManager() ).setShouldShowRequestPermissionRationale( Manifest.permission.READ_PHONE_STATE, true );
        assertEquals( "\"should_explain\"", host.run( "authorisationStatus" ) );

        // requestAccess returns true at once; the real work is the AuthorisationActivity it
        // starts, which must be built by hand here from the started intent.
        assertEquals( "true", host.run( "requestAccess" ) );
        Intent started = shadowOf( host.activity ).getNextStartedActivity();
        assertEquals( AuthorisationActivity.class.getName(), started.getComponent().getClassName() );
        Activity authorisation = Robolectric.buildActivity( AuthorisationActivity.class, started ).setup().get();
        // The activity asks for READ_PHONE_STATE and nothing else.
        ShadowActivity.PermissionsRequest request = shadowOf( authorisation ).getLastRequestedPermission();
        assertArrayEquals( new String[]{ Manifest.permission.READ_PHONE_STATE }, request.requestedPermissions );

        // Denied while an explanation is due, then granted.
        authorisation.onRequestPermissionsResult( request.requestCode, request.requestedPermissions, new int[]{ -1 } );
        // A denial (-1) while the rationale flag is still set is reported as should_explain rather
        // than denied, and the activity finishes after answering.
        assertEquals( "authorisation:changed {\"status\":\"should_explain\"}", host.events.get( 0 ) );
        assertTrue( authorisation.isFinishing() );
        // With the rationale flag cleared, the next denial is reported as plain denied.
        shadowOf( host.activity.getPackageManager() ).setShouldShowRequestPermissionRationale( Manifest.permission.READ_PHONE_STATE, false );
        host.run( "requestAccess" );
        host.run( "@answer deny" );
        assertEquals( "authorisation:changed {\"status\":\"denied\"}", host.events.get( 1 ) );
        // A cancelled request answers with empty arrays.
        host.run( "requestAccess" );
        // Builds the newly started AuthorisationActivity and reuses the earlier request code,
        // since only the empty arrays matter for this case.
        authorisation = Robolectric.buildActivity( AuthorisationActivity.class, shadowOf( host.activity ).getNextStartedActivity() ).setup().get();
        authorisation.onRequestPermissionsResult( request.requestCode, new String[0], new int[0] );
        // Empty permission and result arrays leave the status not_determined.
        assertEquals( "authorisation:changed {\"status\":\"not_determined\"}", host.events.get( 2 ) );
        host.run( "requestAccess" );
        host.run( "@answer grant" );
        assertEquals( "authorisation:changed {\"status\":\"authorised\"}", host.events.get( 3 ) );
        // After the grant, hasAccess and authorisationStatus agree with the last event.
        assertEquals( "true", host.run( "hasAccess" ) );
        assertEquals( "\"authorised\"", host.run( "authorisationStatus" ) );
    }

    @Test
    public void deviceInfo() throws Exception
    {
        // device_uniqueId reads the secure ANDROID_ID setting, so it is seeded here along with the
        // Build fields.
        Settings.Secure.putString( host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3" );
        ShadowBuild.setBrand( "brand" );
        ShadowBuild.setManufacturer( "maker" );
        ShadowBuild.setModel( "model" );
        ShadowBuild.setProduct( "product" );
        assertEquals( "\"a1b2c3\"", host.run( "device_uniqueId" ) );
        assertEquals( "\"brand\"", host.run( "device_brand" ) );
        assertEquals( "\"maker\"", host.run( "device_manufacturer" ) );
        assertEquals( "\"model\"", host.run( "device_model" ) );
        assertEquals( "\"product\"", host.run( "device_product" ) );
        // The files directory comes back as the activity's absolute path, in quotes.
        assertEquals( "\"" + host.activity.getFilesDir().getAbsolutePath() + "\"", host.run( "device_getFilesDir" ) );
        // api_level is asserted as 35, so running under another SDK level fails this line.
        assertEquals( "{\"name\":\"Android\",\"type\":\"android\",\"version\":\"" + Build.VERSION.RELEASE + "\",\"api_level\":35}",
                host.run( "device_os" ) );
        // The locale splits into language and country, here the Robolectric default en-US.
        assertEquals( "{\"language\":\"en\",\"country\":\"US\"}", host.run( "locale" ) );
        // A density of 160 dpi is the Robolectric default screen.
        assertTrue( host.run( "displayMetrics" ).contains( "\"densityDpi\":160" ) );
        // Only the start of the time zone object is checked, since its other fields depend on the
        // test machine.
        assertTrue( host.run( "device_localTimeZone" ).startsWith( "{\"id\":\"" + TimeZone.getDefault().getID() + "\"" ) );

        // The phone number only with the phone-state permission.
        shadowOf( (TelephonyManager) host.activity.getSystemService( Context.TELEPHONY_SERVICE ) ).setLine1Number( "555" );
        String properties = host.run( "device_properties" );
        // With no device name set, name is an empty string and leads the object, ahead of brand
        // and manufacturer.
        assertTrue( properties, properties.startsWith( "{\"name\":\"\",\"brand\":\"brand\",\"manufacturer\":\"maker\"" ) );
        // yearClass is only checked to be a whole number, placed just before product, which ends
        // the object while no phone permission is held.
        assertTrue( properties, properties.matches( ".*\"yearClass\":[0-9]+,\"product\":\"product\"}" ) );
        host.run( "@grant " + Manifest.permission.READ_PHONE_STATE );
        // Once the phone-state permission is granted, the phone field is added after product,
        // carrying the number set on the telephony shadow.
        assertTrue( host.run( "device_properties" ).endsWith( "\"product\":\"product\",\"phone\":\"555\"}" ) );
    }

    @Test
    public void powerStateEvents() throws Exception
    {
        // Both modes start off false.
        assertEquals( "false", host.run( "device_isPowerSaveMode" ) );
        assertEquals( "false", host.run( "device_isDeviceIdleMode" ) );
        host.run( "device_addEventListener \"application:device:powersavemode:changed\"" );
        host.run( "device_addEventListener \"application:device:idlemode:changed\"" );
        host.run( "@powersave on" );
        host.run( "@idlemode on" );
        assertEquals( "true", host.run( "device_isPowerSaveMode" ) );
        assertEquals( "true", host.run( "device_isDeviceIdleMode" ) );
        // Each change is dispatched once per registered listener type, with empty data, which
        // leaves the trailing space after the code.
        assertEquals( "[application:device:powersavemode:changed , application:device:idlemode:changed ]", host.events.toString() );

        host.run( "device_removeEventListener \"application:device:powersavemode:changed\"" );
        host.run( "device_removeEventListener \"application:device:idlemode:changed\"" );
        host.run( "@powersave off" );
        host.run( "@idlemode off" );
        // After both listeners are removed, switching the modes off adds no events, so the count
        // stays at two.
        assertEquals( 2, host.events.size() );
    }

    @Test
    public void checksUrlSchemes() throws Exception
    {
        // With nothing installed to handle the scheme, the check is false.
        assertEquals( "false", host.run( "checkUrlSchemeSupport \"myapp://open\"" ) );
        // After this, only the myapp scheme resolves; other schemes still answer false.
        host.run( "@handles myapp" );
        assertEquals( "true", host.run( "checkUrlSchemeSupport \"myapp://open\"" ) );
        assertEquals( "false", host.run( "checkUrlSchemeSupport \"other://open\"" ) );
    }

    @Test
    public void defaults() throws Exception
    {
        // Every setter returns true and dispatches defaults:changed with its key. Five setters
        // give five events, so saving adds none.
        assertEquals( "true", host.run( "defaults_setBoolean \"b\" true" ) );
        host.run( "defaults_setString \"s\" \"text\"" );
        host.run( "defaults_setNumber \"n\" 0.5" );
        host.run( "defaults_setInt \"i\" 7" );
        host.run( "defaults_setObject \"o\" \"{\\\"a\\\":1}\"" );
        assertEquals( "true", host.run( "defaults_save" ) );
        // The first event belongs to the first key set, b.
        assertEquals( "defaults:changed {\"key\":\"b\"}", host.events.get( 0 ) );
        assertEquals( 5, host.events.size() );

        // A new context reads what the last one stored.
        ExampleHost next = new ExampleHost( ApplicationExtension.class.getName() );
        // The stored values outlive the host that wrote them, which shows they are persisted
        // rather than kept in memory.
        assertEquals( "true", next.run( "defaults_getBoolean \"b\"" ) );
        assertEquals( "\"text\"", next.run( "defaults_getString \"s\"" ) );
        assertEquals( "0.5", next.run( "defaults_getNumber \"n\"" ) );
        assertEquals( "7", next.run( "defaults_getInt \"i\"" ) );
        // An object is stored and returned as its JSON string, so it reads back quoted and
        // escaped.
        assertEquals( "\"{\\\"a\\\":1}\"", next.run( "defaults_getObject \"o\"" ) );

        // Removing a key also dispatches defaults:changed with that key.
        assertEquals( "true", next.run( "defaults_remove \"s\"" ) );
        assertEquals( "defaults:changed {\"key\":\"s\"}", next.events.get( 0 ) );
        // A removed string reads as an empty string rather than null.
        assertEquals( "\"\"", next.run( "defaults_getString \"s\"" ) );
        // A missing object reads as an empty JSON object string.
        assertEquals( "\"{}\"", next.run( "defaults_getObject \"missing\"" ) );
    }

    @Test
    public void keychainIsNotSupported() throws Exception
    {
        // Every keychain call answers false or null, and nothing is stored.
        assertEquals( "false", host.run( "keychain_isSupported" ) );
        assertEquals( "false", host.run( "keychain_set \"k\" \"v\" null" ) );
        assertEquals( "null", host.run( "keychain_get \"k\" null" ) );
        assertEquals( "false", host.run( "keychain_remove \"k\" null" ) );
    }

    @Test
    public void settings() throws Exception
    {
        // Settings follow the same pattern as defaults: each setter returns true and dispatches
        // settings:changed with its key.
        assertEquals( "true", host.run( "settings_setBoolean \"enabled\" true" ) );
        host.run( "settings_setString \"s\" \"text\"" );
        host.run( "settings_setNumber \"n\" 2.5" );
        host.run( "settings_setInt \"i\" 3" );
        host.run( "settings_setObject \"o\" \"{}\"" );
        assertEquals( "true", host.run( "settings_getBoolean \"enabled\"" ) );
        assertEquals( "\"text\"", host.run( "settings_getString \"s\"" ) );
        assertEquals( "2.5", host.run( "settings_getNumber \"n\"" ) );
        assertEquals( "3", host.run( "settings_getInt \"i\"" ) );
        assertEquals( "\"{}\"", host.run( "settings_getObject \"o\"" ) );
        assertEquals( "settings:changed {\"key\":\"enabled\"}", host.events.get( 0 ) );
        // Five setters give exactly five events, and the reads in between add none.
        assertEquals( 5, host.events.size() );
        // A value of another type reads as the default.
        assertEquals( "0", host.run( "settings_getInt \"s\"" ) );

        assertEquals( "true", host.run( "settings_isSupported" ) );
        // The screen opens for a result with SettingsActivity.REQUEST_CODE, so the test builds
        // that activity from the recorded intent.
        assertEquals( "true", host.run( "settings_openSettingsScreen" ) );
        ShadowActivity.IntentForResult started = shadowOf( host.activity ).getNextStartedActivityForResult();
        assertEquals( SettingsActivity.REQUEST_CODE, started.requestCode );
        PreferenceActivity screen = Robolectric.buildActivity( SettingsActivity.class, started.intent ).setup().get();
        // The built screen's first preference carries the key of the first boolean setting stored
        // above.
        assertEquals( "enabled", screen.getPreferenceScreen().getPreference( 0 ).getKey() );
    }

    @Test
    public void voiceOver() throws Exception
    {
        assertEquals( "false", host.run( "accessibility_voiceOverEnabled" ) );
        // voiceOverEnabled follows the touch-exploration state.
        host.run( "@touchexploration on" );
        assertEquals( "true", host.run( "accessibility_voiceOverEnabled" ) );
    }

    @Test
    public void functionsNeedTheFlag() throws Exception
    {
        ((ApplicationContext) host.context).v = false;
        // With v cleared, these calls give false or an empty string instead of their normal
        // results.
        assertEquals( "false", host.run( "hasAccess" ) );
        assertEquals( "false", host.run( "checkUrlSchemeSupport \"myapp://open\"" ) );
        assertEquals( "false", host.run( "settings_isSupported" ) );
        assertEquals( "\"\"", host.run( "device_getFilesDir" ) );
    }

    @Test
    public void missingArgumentsReportErrors() throws Exception
    {
        // Calling without the required argument returns null and dispatches an extension:error
        // event, so the failure reaches the listener rather than the caller.
        assertEquals( "null", host.run( "checkUrlSchemeSupport" ) );
        assertTrue( host.events.get( 0 ).startsWith( "extension:error " ) );
    }
}
