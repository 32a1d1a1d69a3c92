/*
 * Robolectric tests that drive the extension through ExampleHost: host.run takes a function name
 * with JSON-like arguments and returns the result as JSON text, while commands starting with @ set
 * up the simulated hardware, permissions, adapter and remote devices. Every event the extension
 * dispatches lands in host.events as "code data", which event() and codes() read back. The helpers
 * ready() and connected() build state step by step and clear events, so each test counts only its
 * own. The peripheral-manager tests read GattServerShadow.opened to see what the server registered
 * and sent.
 */
package com.elsarix.extension.bluetoothle;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.elsarix.extension.bluetoothle.permissions.AuthorisationActivity;
import com.elsarix.host.BluetoothDevices.GattServerShadow;
import com.elsarix.host.ExampleHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class BluetoothLEExtensionTest
{
    /**
     * Fixed addresses so events and the server's log can be matched: PERIPHERAL is the remote
     * device scanned and connected to, CENTRAL the remote device using this device's server.
     */
    private static final String PERIPHERAL = "11:22:33:44:55:66";
    private static final String CENTRAL = "66:55:44:33:22:11";
    /**
     * JSON fragment for the heart rate measurement characteristic, spliced into arguments as
     * {"uuid":"2A37"}.
     */
    private static final String HEART_RATE = "\"uuid\":\"2A37\"";

    private ExampleHost host;

    @Before
    public void start() throws Exception
    {
        // A fresh host for each test, so no events, services or connections carry over.
        host = new ExampleHost( BluetoothLEExtension.class.getName() );
    }

    /** LE hardware, the permissions granted and the adapter on. */
    private void ready() throws Exception
    {
        host.run( "@ble-supported" );
        host.run( "@grant android.permission.BLUETOOTH android.permission.BLUETOOTH_ADMIN"
                + " android.permission.ACCESS_COARSE_LOCATION android.permission.ACCESS_FINE_LOCATION" );
        host.run( "enable" );
        // Drops the events these set-up steps produced.
        host.events.clear();
    }

    /** A peripheral found, connected, offering a heart rate service; its identifier is 1. */
    private void connected() throws Exception
    {
        ready();
        host.run( "centralManager_scanForPeripherals []" );
        // The first peripheral reported gets identifier 1, which the later calls use.
        host.run( "@peripheral-advertise " + PERIPHERAL + " -60 Sensor" );
        host.run( "centralManager_connect {\"identifier\":1}" );
        host.run( "@peripheral-connect " + PERIPHERAL );
        // Declares service 180D with 2A37 (read and notify, value 0048) and 2A39 (write only);
        // discovering services then lets characteristic lookups succeed.
        host.run( "@peripheral-service " + PERIPHERAL + " 180D 2A37:read+notify:0048 2A39:write" );
        host.run( "peripheral_discoverServices {\"identifier\":1} []" );
        host.events.clear();
    }

    /** The data of the last event with this code, or null. */
    private JSONObject event( String code ) throws Exception
    {
        JSONObject data = null;
        for (String event : host.events)
        {
            // Keeps overwriting, so the last match wins; the trailing space stops
            // "peripheral:connect" from matching "peripheral:connect:fail".
            if (event.startsWith( code + " " )) data = new JSONObject( event.substring( code.length() + 1 ) );
        }
        return data;
    }

    private List<String> codes()
    {
        List<String> codes = new ArrayList<>();
        // The code is the text before the first space.
        for (String event : host.events) codes.add( event.split( " " )[0] );
        return codes;
    }

    private ShadowBluetoothAdapter adapter()
    {
        // The shadow of the application's adapter, used to inspect scan callbacks and set scan
        // availability.
        return shadowOf( ((BluetoothManager) host.activity.getSystemService( Context.BLUETOOTH_SERVICE )).getAdapter() );
    }


    @Test
    public void extensionInfoAndKeyCheck() throws Exception
    {
        // Before @ble-supported the extension reports no LE support.
        assertEquals( "false", host.run( "isSupported" ) );
        host.run( "@ble-supported" );
        assertEquals( "true", host.run( "isSupported" ) );
        assertEquals( "\"1.0\"", host.run( "version" ) );
        assertEquals( "\"Android\"", host.run( "implementation" ) );

        // No key validates; afterwards the functions answer as with the flag off.
        ready();
        assertEquals( "true", host.run( "centralManager_scanForPeripherals []" ) );
        // isSupported is unaffected by the key check, answering true both before and after it.
        assertEquals( "false", host.run( "vV2 \"any key\"" ) );
        assertEquals( "\"unknown\"", host.run( "state" ) );
        assertEquals( "false", host.run( "hasAuthorisation" ) );
        assertEquals( "false", host.run( "centralManager_isScanning" ) );
        assertEquals( "false", host.run( "peripheralManager_isSupported" ) );
        assertEquals( "true", host.run( "isSupported" ) );
    }

    @Test
    public void permissions() throws Exception
    {
        assertEquals( "false", host.run( "hasAuthorisation" ) );
        assertEquals( "\"not_determined\"", host.run( "authorisationStatus" ) );

        assertEquals( "true", host.run( "requestAuthorisation" ) );
        host.run( "@answer deny" );
        assertEquals( "denied", event( "authorisation:changed" ).getString( "status" ) );
        // After a denial, the system flagging a rationale for BLUETOOTH turns the status into
        // should_explain.
        shadowOf( host.activity.getPackageManager() ).setShouldShowRequestPermissionRationale( "android.permission.BLUETOOTH", true );
        assertEquals( "\"should_explain\"", host.run( "authorisationStatus" ) );
        // A cancelled request answers with empty arrays.
        host.run( "requestAuthorisation" );
        // The activity is built from the intent requestAuthorisation started, then handed its own
        // request code with no permissions or results.
        Activity authorisation = Robolectric.buildActivity( AuthorisationActivity.class, shadowOf( host.activity ).getNextStartedActivity() ).setup().get();
        authorisation.onRequestPermissionsResult( shadowOf( authorisation ).getLastRequestedPermission().requestCode, new String[0], new int[0] );
        assertEquals( "not_determined", event( "authorisation:changed" ).getString( "status" ) );

        host.run( "requestAuthorisation" );
        host.run( "@answer grant" );
        assertEquals( "authorised", event( "authorisation:changed" ).getString( "status" ) );
        assertEquals( "true", host.run( "hasAuthorisation" ) );
        assertEquals( "\"authorised\"", host.run( "authorisationStatus" ) );
    }

    @Test
    public void adapterStateAndEvents() throws Exception
    {
        ready();
        host.run( "@ble-adapter off" );
        assertEquals( "\"off\"", host.run( "state" ) );
        assertEquals( "false", host.run( "isEnabled" ) );
        assertEquals( "true", host.run( "enable" ) );
        assertEquals( "true", host.run( "isEnabled" ) );
        host.events.clear();
        host.run( "@ble-adapter turning_off" );
        // One adapter change fans out as three events in this order.
        assertEquals( List.of( "bluetooth:state:changed", "centralManager:state:changed", "peripheralManager:state:changed" ), codes() );
        // turning_off reaches the peripheral manager as resetting.
        assertEquals( "resetting", event( "peripheralManager:state:changed" ).getString( "state" ) );
        assertEquals( "true", host.run( "disable" ) );
        assertEquals( "\"off\"", host.run( "state" ) );

        assertEquals( "true", host.run( "enableWithUI" ) );
        // enableWithUI starts the system enable request rather than switching the adapter itself.
        Intent intent = shadowOf( host.activity ).getNextStartedActivityForResult().intent;
        assertEquals( BluetoothAdapter.ACTION_REQUEST_ENABLE, intent.getAction() );
    }

    @Test
    public void centralManagerState() throws Exception
    {
        assertEquals( "null", host.run( "centralManager_initialise" ) );
        // The state moves from unsupported to unauthorized to on as hardware, then permissions and
        // the adapter, are provided.
        assertEquals( "\"unsupported\"", host.run( "centralManager_state" ) );
        host.run( "@ble-supported" );
        assertEquals( "\"unauthorized\"", host.run( "centralManager_state" ) );
        ready();
        assertEquals( "\"on\"", host.run( "centralManager_state" ) );
    }

    @Test
    public void scanning() throws Exception
    {
        ready();
        assertEquals( "true", host.run( "centralManager_scanForPeripherals []" ) );
        assertEquals( "true", host.run( "centralManager_isScanning" ) );
        host.run( "@peripheral-advertise " + PERIPHERAL + " -60 Sensor" );
        host.run( "@peripheral-advertise AA:BB:CC:DD:EE:FF -75" );
        host.run( "@peripheral-advertise " + PERIPHERAL + " -58" );
        // Three advertisements give three discovered events but two identifiers: the repeat from
        // PERIPHERAL keeps identifier 1 with its latest RSSI, -58, and still carries the name
        // Sensor from its first advertisement, while the second device takes identifier 2.
        assertEquals( 3, host.events.size() );
        JSONObject found = event( "peripheral:discovered" );
        assertEquals( 1, found.getInt( "identifier" ) );
        assertEquals( -58, found.getInt( "RSSI" ) );
        assertEquals( "Sensor", found.getJSONObject( "peripheral" ).getString( "name" ) );
        assertEquals( PERIPHERAL, found.getJSONObject( "peripheral" ).getString( "uuid" ) );
        assertEquals( "disconnected", found.getJSONObject( "peripheral" ).getString( "state" ) );
        assertTrue( host.events.get( 1 ).contains( "\"identifier\":2" ) );

        assertEquals( "true", host.run( "centralManager_stopScan" ) );
        assertEquals( "false", host.run( "centralManager_isScanning" ) );
        // Stopping leaves no LE scan callback on the adapter.
        assertTrue( adapter().getLeScanCallbacks().isEmpty() );

        // Both 16-bit and full UUIDs are accepted as filters; "18" answers null, and disposing the
        // context leaves no scan running.
        assertEquals( "true", host.run( "centralManager_scanForPeripherals [\"180D\",\"0000180f-0000-1000-8000-00805f9b34fb\"]" ) );
        assertEquals( "null", host.run( "centralManager_scanForPeripherals [\"18\"]" ) );
        host.context.dispose();
        assertTrue( adapter().getLeScanCallbacks().isEmpty() );
    }

    @Test
    public void scanRefusedWhenAdapterCannotScan() throws Exception
    {
        ready();
        host.run( "@ble-adapter off" );
        // With the adapter off and scanning not always available, the scan is refused.
        adapter().setBleScanAlwaysAvailable( false );
        assertEquals( "false", host.run( "centralManager_scanForPeripherals []" ) );
        assertEquals( "false", host.run( "centralManager_isScanning" ) );
    }

    @Test
    public void connecting() throws Exception
    {
        ready();
        host.run( "centralManager_scanForPeripherals []" );
        host.run( "@peripheral-advertise " + PERIPHERAL + " -60" );
        host.run( "@peripheral-advertise AA:BB:CC:DD:EE:FF -75" );
        // Only two peripherals were seen, so identifier 3 matches none and connect answers false.
        assertEquals( "false", host.run( "centralManager_connect {\"identifier\":3}" ) );

        assertEquals( "true", host.run( "centralManager_connect {\"identifier\":1}" ) );
        host.run( "@peripheral-connect " + PERIPHERAL );
        assertEquals( "connected", event( "peripheral:connect" ).getJSONObject( "peripheral" ).getString( "state" ) );
        assertEquals( "true", host.run( "centralManager_disconnect {\"identifier\":1}" ) );
        assertEquals( "disconnected", event( "peripheral:disconnect" ).getJSONObject( "peripheral" ).getString( "state" ) );
        // The first disconnect closed and cleared the client, so a second one has no client and
        // answers false.
        assertEquals( "false", host.run( "centralManager_disconnect {\"identifier\":1}" ) );

        // A new connection after the first was closed; the peripheral then drops it.
        host.events.clear();
        // Opens a new client since the old one was closed; a drop while connected is reported as
        // disconnect.
        assertEquals( "true", host.run( "centralManager_connect {\"identifier\":1}" ) );
        host.run( "@peripheral-connect " + PERIPHERAL );
        host.run( "@peripheral-disconnect " + PERIPHERAL );
        assertEquals( List.of( "peripheral:connect", "peripheral:disconnect" ), codes() );

        host.run( "centralManager_connect {\"identifier\":2}" );
        host.run( "@peripheral-connect-fail AA:BB:CC:DD:EE:FF" );
        // A failure while still connecting reports connect:fail, here for identifier 2.
        assertEquals( 2, event( "peripheral:connect:fail" ).getInt( "identifier" ) );
    }

    @Test
    public void discovery() throws Exception
    {
        connected();
        // The 180D filter is accepted, though Android discovers every service.
        assertEquals( "true", host.run( "peripheral_discoverServices {\"identifier\":1} [\"180D\"]" ) );
        JSONObject service = event( "peripheral:discoverservices" ).getJSONObject( "peripheral" ).getJSONArray( "services" ).getJSONObject( 0 );
        assertEquals( "0000180d-0000-1000-8000-00805f9b34fb", service.getString( "uuid" ) );
        // isPrimary arrives as 1, not true.
        assertEquals( 1, service.getInt( "isPrimary" ) );
        JSONObject characteristic = service.getJSONArray( "characteristics" ).getJSONObject( 0 );
        assertEquals( "00002a37-0000-1000-8000-00805f9b34fb", characteristic.getString( "uuid" ) );
        assertEquals( "[\"read\",\"notify\"]", characteristic.getJSONArray( "properties" ).toString() );
        // AEg= is base64 of the bytes 00 48 given in connected(); the properties are listed in
        // flag order.
        assertEquals( "AEg=", characteristic.getString( "value" ) );

        assertEquals( "true", host.run( "peripheral_discoverCharacteristics {\"identifier\":1} {\"uuid\":\"180D\"} []" ) );
        // Both of 180D's characteristics, 2A37 and 2A39.
        assertEquals( 2, event( "peripheral:discovercharacteristics" ).getJSONObject( "peripheral" ).getJSONArray( "services" )
                .getJSONObject( 0 ).getJSONArray( "characteristics" ).length() );
        // 180F was never discovered and identifier 9 never assigned, so both answer false.
        assertEquals( "false", host.run( "peripheral_discoverCharacteristics {\"identifier\":1} {\"uuid\":\"180F\"} []" ) );
        assertEquals( "false", host.run( "peripheral_discoverServices {\"identifier\":9} []" ) );
    }

    @Test
    public void characteristics() throws Exception
    {
        connected();
        assertEquals( "true", host.run( "peripheral_readValueForCharacteristic {\"identifier\":1} {" + HEART_RATE + "}" ) );
        assertEquals( "AEg=", event( "characteristic:update" ).getJSONObject( "characteristic" ).getString( "value" ) );
        // 2A00 is not among the discovered characteristics, so no request is made.
        assertEquals( "false", host.run( "peripheral_readValueForCharacteristic {\"identifier\":1} {\"uuid\":\"2A00\"}" ) );

        assertEquals( "true", host.run( "peripheral_writeValueForCharacteristic {\"identifier\":1} {\"uuid\":\"2A39\"} bytes:01" ) );
        // The written byte 01 comes back as AQ==.
        assertEquals( "AQ==", event( "characteristic:write:success" ).getJSONObject( "characteristic" ).getString( "value" ) );
        // The heart rate measurement can't be written: the write is refused and reported.
        assertEquals( "false", host.run( "peripheral_writeValueForCharacteristic {\"identifier\":1} {" + HEART_RATE + "} bytes:01" ) );
        // 257 is GATT_FAILURE, the status given to a request Android refused.
        assertEquals( 257, event( "characteristic:write:error" ).getInt( "errorCode" ) );
        // Nor can it be subscribed to without a configuration descriptor.
        assertEquals( "false", host.run( "peripheral_subscribeToCharacteristic {\"identifier\":1} {\"uuid\":\"2A39\"}" ) );
        // The missing descriptor fails inside setNotification, and the refusal is reported as
        // subscribe:error.
        assertTrue( codes().contains( "characteristic:subscribe:error" ) );

        host.events.clear();
        assertEquals( "true", host.run( "peripheral_subscribeToCharacteristic {\"identifier\":1} {" + HEART_RATE + "}" ) );
        host.run( "@peripheral-value " + PERIPHERAL + " 2A37 0050" );
        // The subscribe event comes from the descriptor write's answer, and the pushed 0050
        // arrives as an update, AFA= in base64.
        assertEquals( List.of( "characteristic:subscribe", "characteristic:update" ), codes() );
        assertEquals( "AFA=", event( "characteristic:update" ).getJSONObject( "characteristic" ).getString( "value" ) );

        host.events.clear();
        assertEquals( "true", host.run( "peripheral_unsubscribeToCharacteristic {\"identifier\":1} {" + HEART_RATE + "}" ) );
        host.run( "@peripheral-value " + PERIPHERAL + " 2A37 0051" );
        // After unsubscribing, the pushed 0051 brings no update, only the unsubscribe event.
        assertEquals( List.of( "characteristic:unsubscribe" ), codes() );
    }

    /**
     * 2A37 notifies, so its server copy gets a configuration descriptor; 2A39 is written only and
     * gets none.
     */
    private static final String HEART_SERVICE = "{\"uuid\":\"180D\",\"isPrimary\":true,\"characteristics\":["
            + "{\"uuid\":\"2A37\",\"properties\":[\"read\",\"notify\"],\"permissions\":[\"readable\"]},"
            + "{\"uuid\":\"2A39\",\"properties\":[\"write\",\"writeWithoutResponse\"],\"permissions\":[\"writeable\",\"writeEncryptionRequired\"]}]}";

    @Test
    public void peripheralManagerServicesAndAdvertising() throws Exception
    {
        ready();
        assertEquals( "true", host.run( "peripheralManager_isSupported" ) );
        assertEquals( "null", host.run( "peripheralManager_initialise" ) );
        assertEquals( "\"on\"", host.run( "peripheralManager_state" ) );

        assertEquals( "true", host.run( "peripheralManager_addService " + HEART_SERVICE ) );
        JSONObject added = event( "peripheralManager:service:add" ).getJSONObject( "service" );
        assertEquals( "0000180d-0000-1000-8000-00805f9b34fb", added.getString( "uuid" ) );
        // The add event lists properties in flag order, so writeWithoutResponse comes before write
        // whatever the input order.
        assertEquals( "[\"writeWithoutResponse\",\"write\"]",
                added.getJSONArray( "characteristics" ).getJSONObject( 1 ).getJSONArray( "properties" ).toString() );
        BluetoothGattCharacteristic control = GattServerShadow.opened.characteristic( BLEFREUtils.uuidFromString( "2A39" ) );
        // The permission names map to PERMISSION_WRITE and PERMISSION_WRITE_ENCRYPTED, and with
        // neither notify nor indicate no 2902 descriptor is added.
        assertEquals( BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED, control.getPermissions() );
        assertNull( control.getDescriptor( BLEFREUtils.uuidFromString( "2902" ) ) );

        host.run( "peripheralManager_addService {\"uuid\":\"180F\",\"isPrimary\":false,\"characteristics\":[]}" );
        assertEquals( "true", host.run( "peripheralManager_removeService {\"uuid\":\"180F\"}" ) );
        // 2A19 was never added, and after removeAllServices the heart rate characteristic is gone
        // too, so both updates answer false.
        assertEquals( "false", host.run( "peripheralManager_updateValue {\"uuid\":\"2A19\"} bytes:64" ) );
        assertEquals( "true", host.run( "peripheralManager_removeAllServices" ) );
        assertEquals( "false", host.run( "peripheralManager_updateValue {" + HEART_RATE + "} bytes:0050" ) );

        assertEquals( "false", host.run( "peripheralManager_isAdvertising" ) );
        assertEquals( "true", host.run( "peripheralManager_startAdvertising \"Heart\" [" + HEART_SERVICE + "]" ) );
        assertTrue( codes().contains( "peripheralManager:startAdvertising" ) );
        // The flag is true only once the start callback has run, and stopAdvertising clears it at
        // once.
        assertEquals( "true", host.run( "peripheralManager_isAdvertising" ) );
        assertEquals( "true", host.run( "peripheralManager_stopAdvertising" ) );
        assertEquals( "false", host.run( "peripheralManager_isAdvertising" ) );

        // A name longer than a scan response holds is refused.
        host.run( "peripheralManager_startAdvertising \"A local name too long to advertise\" [" + HEART_SERVICE + "]" );
        // Code 1 is Android's data-too-large failure; the flag stays false since only success sets
        // it.
        assertEquals( 1, event( "peripheralManager:startAdvertising:error" ).getInt( "errorCode" ) );
        assertEquals( "false", host.run( "peripheralManager_isAdvertising" ) );
    }

    @Test
    public void peripheralManagerRequests() throws Exception
    {
        ready();
        host.run( "peripheralManager_addService " + HEART_SERVICE );
        host.events.clear();

        host.run( "@central-read " + CENTRAL + " 2A37" );
        JSONObject read = event( "request:read" );
        assertEquals( CENTRAL, read.getJSONObject( "request" ).getJSONObject( "central" ).getString( "uuid" ) );
        assertEquals( "true", host.run( "peripheralManager_respondToRequest {\"id\":\"" + read.getString( "id" ) + "\"} \"success\" bytes:0048" ) );
        // The id comes from the read event; the first response consumes it, so the second finds
        // nothing and answers false.
        assertEquals( "false", host.run( "peripheralManager_respondToRequest {\"id\":\"" + read.getString( "id" ) + "\"} \"success\" bytes:0048" ) );

        host.run( "@central-write " + CENTRAL + " 2A39 01" );
        JSONObject write = event( "request:write" );
        assertEquals( "AQ==", write.getJSONArray( "requests" ).getJSONObject( 0 ).getString( "value" ) );
        // A write needing a response, refused as writeNotPermitted (status 3) with no data.
        host.run( "peripheralManager_respondToRequest {\"id\":\"" + write.getString( "id" ) + "\"} \"writeNotPermitted\" bytes:" );

        host.run( "@central-subscribe " + CENTRAL + " 2A37" );
        assertEquals( CENTRAL, event( "central:subscribe" ).getJSONObject( "central" ).getString( "uuid" ) );
        assertEquals( "true", host.run( "peripheralManager_updateValue {" + HEART_RATE + "} bytes:0050" ) );
        host.run( "@central-unsubscribe " + CENTRAL + " 2A37" );
        assertTrue( codes().contains( "central:unsubscribe" ) );
        // With no subscriber left there is nobody to notify, and updateValue still answers true.
        assertEquals( "true", host.run( "peripheralManager_updateValue {" + HEART_RATE + "} bytes:0051" ) );

        // The server's log in order: the read answered 0 with 0048, the write refused with 3, the
        // subscribe descriptor write answered 0 echoing 0100, one notification of 0050, and the
        // unsubscribe write answered 0 echoing 0000; 0051 was never sent.
        assertEquals( List.of( CENTRAL + " response 0 0048", CENTRAL + " response 3 ", CENTRAL + " response 0 0100",
                CENTRAL + " notification 00002a37-0000-1000-8000-00805f9b34fb 0050", CENTRAL + " response 0 0000" ),
                GattServerShadow.opened.received );
    }
}
