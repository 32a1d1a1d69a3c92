/*
 * Plays Bluetooth events for the example host, by the line's name, against the adapter taken from
 * the activity's BluetoothManager. When the first argument holds a colon it is read as a remote
 * device's address. Peripheral lines drive this phone's newest connection to that device through
 * its shadow. Central lines act on the GATT server whose callback was set most recently, kept in
 * the static GattServerShadow.opened, so a server must have been opened before any of them runs.
 * The hex and UUID helpers turn line arguments into values and received bytes back into text.
 */
package com.elsarix.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.PeriodicAdvertisingParameters;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Bluetooth side through Robolectric's shadows: this phone's LE hardware and adapter; remote peripherals that advertise, connect and answer; remote centrals that
 * use this phone's GATT server (see README.md for the lines). Robolectric's shadows leave out a
 * few answers of Android's own Bluetooth stack: the two shadows at the end give them, in a module
 * whose robolectric.properties lists them under "shadows".
 */
public class BluetoothDevices implements ExampleHost.DeviceLines
{
    /**
     * Expanded by uuid() to 00002902-0000-1000-8000-00805f9b34fb, the descriptor a client writes
     * to turn notifications or indications on or off.
     */
    static final UUID CLIENT_CONFIGURATION = uuid( "2902" );
    /**
     * Ordered like Android's consecutive adapter states, so an index added to STATE_OFF gives the
     * state; for example "on" is index 2, giving 10 + 2 = 12, STATE_ON.
     */
    static final List<String> ADAPTER_STATES = List.of( "off", "turning_on", "on", "turning_off" );
    /**
     * A name's index is its bit in the characteristic's property mask: "read" is index 1, giving 1
     * << 1 = 2, PROPERTY_READ; "notify" is index 4, giving 16, PROPERTY_NOTIFY.
     */
    static final List<String> PROPERTIES = List.of( "broadcast", "read", "writeWithoutResponse", "write", "notify", "indicate" );

    /**
     * Incremented before each central request, so the first request gets id 1; it keeps counting
     * across lines played on this instance.
     */
    private int _requestId;


    @Override
    public boolean play( ExampleHost host, String name, String[] args ) throws Exception
    {
        BluetoothAdapter adapter = ((BluetoothManager) host.activity.getSystemService( Context.BLUETOOTH_SERVICE )).getAdapter();
        // Lines whose first argument is not an address get a null device.
        BluetoothDevice device = args.length > 0 && args[0].contains( ":" ) ? adapter.getRemoteDevice( args[0] ) : null;
        switch (name)
        {
            case "ble-supported":
                shadowOf( host.activity.getPackageManager() ).setSystemFeature( PackageManager.FEATURE_BLUETOOTH_LE, true );
                return true;
            case "ble-adapter":
                int state = BluetoothAdapter.STATE_OFF + ADAPTER_STATES.indexOf( args[0] );
                shadowOf( adapter ).setState( state );
                host.activity.sendBroadcast( new Intent( BluetoothAdapter.ACTION_STATE_CHANGED ).putExtra( BluetoothAdapter.EXTRA_STATE, state ) );
                return true;

            // A remote peripheral
            case "peripheral-advertise":
                if (args.length > 2) shadowOf( device ).setName( args[2] );
                // Arguments are address, signal strength and an optional name; the loop walks a
                // copy, so callbacks that start or stop scans while it runs do not change the list
                // being walked.
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>( shadowOf( adapter ).getLeScanCallbacks() ))
                {
                    // The second argument is the signal strength; the scan record is empty.
                    scan.onLeScan( device, Integer.parseInt( args[1] ), new byte[0] );
                }
                return true;
            case "peripheral-connect":
                // The first argument is the address, handed to the shadow, which reports the
                // connection to the phone's GATT callback.
                shadowOf( gatt( device ) ).notifyConnection( args[0] );
                return true;
            case "peripheral-connect-fail":
                // 133 is Android's GATT_ERROR, the status of a connection that could not be made.
                shadowOf( gatt( device ) ).getGattCallback().onConnectionStateChange( gatt( device ), 133, BluetoothProfile.STATE_DISCONNECTED );
                return true;
            case "peripheral-disconnect":
                shadowOf( gatt( device ) ).notifyDisconnection( args[0] );
                return true;
            case "peripheral-service":
                BluetoothGattService service = new BluetoothGattService( uuid( args[1] ), BluetoothGattService.SERVICE_TYPE_PRIMARY );
                // Each argument after the service UUID is one characteristic spec, split at its
                // colons; "2a37:notify" gives a notifying characteristic with its configuration
                // descriptor.
                for (int i = 2; i < args.length; i++) service.addCharacteristic( characteristic( args[i].split( ":" ) ) );
                shadowOf( gatt( device ) ).addDiscoverableService( service );
                for (BluetoothGattCharacteristic c : service.getCharacteristics())
                {
                    // Only characteristics that notify or indicate got a configuration descriptor
                    // in characteristic(), so only those are let notify.
                    if (c.getDescriptor( CLIENT_CONFIGURATION ) != null) shadowOf( gatt( device ) ).allowCharacteristicNotification( c );
                }
                return true;
            case "peripheral-value":
                BluetoothGatt gatt = gatt( device );
                BluetoothGattCharacteristic changed = null;
                for (BluetoothGattService s : gatt.getServices())
                {
                    // A later service holding the same UUID replaces an earlier match, so the last
                    // one found is changed.
                    if (s.getCharacteristic( uuid( args[1] ) ) != null) changed = s.getCharacteristic( uuid( args[1] ) );
                }
                changed.setValue( bytes( args[2] ) );
                // The phone subscribes by writing the configuration descriptor; one never written
                // has a null value, and no change is reported.
                byte[] subscribed = changed.getDescriptor( CLIENT_CONFIGURATION ) == null ? null : changed.getDescriptor( CLIENT_CONFIGURATION ).getValue();
                if (subscribed != null && !Arrays.equals( subscribed, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE ))
                {
                    // Reported only when the phone has written something other than the disable
                    // value.
                    shadowOf( gatt ).getGattCallback().onCharacteristicChanged( gatt, changed, bytes( args[2] ) );
                }
                return true;

            // A remote central using this phone's GATT server
            case "central-read":
                // Offset 0: the central reads from the start of the value.
                GattServerShadow.opened.getGattServerCallback().onCharacteristicReadRequest( device, ++_requestId, 0,
                        GattServerShadow.opened.characteristic( uuid( args[1] ) ) );
                return true;
            case "central-write":
                // Not a prepared write, a response is wanted, offset 0, with the value given in
                // hex as the third argument.
                GattServerShadow.opened.notifyOnCharacteristicWriteRequest( device, ++_requestId,
                        GattServerShadow.opened.characteristic( uuid( args[1] ) ), false, true, 0, bytes( args[2] ) );
                return true;
            case "central-subscribe":
            case "central-unsubscribe":
                BluetoothGattDescriptor configuration = GattServerShadow.opened.characteristic( uuid( args[1] ) ).getDescriptor( CLIENT_CONFIGURATION );
                // Writes the enable or disable value into the configuration descriptor, with the
                // same flags as a central write.
                GattServerShadow.opened.getGattServerCallback().onDescriptorWriteRequest( device, ++_requestId, configuration, false, true, 0,
                        name.equals( "central-subscribe" ) ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE );
                return true;
        }
        return false;
    }


    /** The connection this phone opened to the device last. */
    private static BluetoothGatt gatt( BluetoothDevice device )
    {
        // Every connectGatt to the device adds one; the newest one is taken, and a device never
        // connected throws.
        List<BluetoothGatt> gatts = shadowOf( device ).getBluetoothGatts();
        if (gatts.isEmpty()) throw new IllegalStateException( "no connection to " + device.getAddress() );
        return gatts.get( gatts.size() - 1 );
    }


    /** From "uuid:property+property[:hex value]"; one that notifies or indicates gets its configuration descriptor. */
    private static BluetoothGattCharacteristic characteristic( String[] spec )
    {
        int properties = 0;
        // Properties are joined with '+': "read+notify" gives 2 | 16 = 18.
        for (String property : spec[1].split( "\\+" )) properties |= 1 << PROPERTIES.indexOf( property );
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic( uuid( spec[0] ), properties, 0 );
        // An optional third part gives the characteristic's starting value in hex.
        if (spec.length > 2) c.setValue( bytes( spec[2] ) );
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0)
        {
            c.addDescriptor( new BluetoothGattDescriptor( CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE ) );
        }
        return c;
    }


    /** A full UUID, or a 16-bit one in 4 hex digits on the Bluetooth base UUID. */
    static UUID uuid( String uuid )
    {
        // "180d" becomes 0000180d-0000-1000-8000-00805f9b34fb; any other length is parsed as a
        // full UUID.
        return UUID.fromString( uuid.length() == 4 ? "0000" + uuid + "-0000-1000-8000-00805f9b34fb" : uuid );
    }

    static byte[] bytes( String hex )
    {
        // Two hex digits make one byte, so "0a1f" gives {0x0a, 0x1f}; a trailing odd digit is
        // dropped by the integer division.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt( hex.substring( 2 * i, 2 * i + 2 ), 16 );
        return bytes;
    }

    static String hex( byte[] bytes )
    {
        StringBuilder hex = new StringBuilder();
        // A negative byte prints as its unsigned two digits, so (byte) -1 becomes "ff".
        for (byte b : bytes) hex.append( String.format( "%02x", b ) );
        return hex.toString();
    }


    /**
     * This phone's GATT server as Android's stack answers it: a service added is confirmed, a
     * response or notification is sent (and printed as the remote central gets it). Keeps the
     * server opened last for the lines.
     */
    @Implements( BluetoothGattServer.class )
    public static class GattServerShadow extends ShadowBluetoothGattServer
    {
        /**
         * Set when a server's callback is set, so central lines reach the server opened last; a
         * newer server replaces it.
         */
        public static GattServerShadow opened;
        /** What remote centrals received, as "&lt;address&gt; notification|response &lt;uuid or status&gt; &lt;hex&gt;". */
        public final List<String> received = new ArrayList<>();

        @Override
        public void setGattServerCallback( android.bluetooth.BluetoothGattServerCallback callback )
        {
            super.setGattServerCallback( callback );
            opened = this;
        }

        public BluetoothGattCharacteristic characteristic( UUID uuid )
        {
            for (BluetoothGattService s : getServices())
            {
                if (s.getCharacteristic( uuid ) != null) return s.getCharacteristic( uuid );
            }
            throw new IllegalArgumentException( "no characteristic " + uuid );
        }

        @Implementation
        @Override
        protected boolean addService( BluetoothGattService service )
        {
            boolean added = super.addService( service );
            // The callback hears the result at once, inside the call, rather than later from a
            // stack thread.
            getGattServerCallback().onServiceAdded( added ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE, service );
            return added;
        }

        @Implementation
        @Override
        protected boolean sendResponse( BluetoothDevice device, int requestId, int status, int offset, byte[] value )
        {
            super.sendResponse( device, requestId, status, offset, value );
            // A null value is shown as empty hex; the result is true whatever the shadow's own
            // call returns.
            receive( device.getAddress() + " response " + status + " " + hex( value == null ? new byte[0] : value ) );
            return true;
        }

        @Implementation
        protected int notifyCharacteristicChanged( BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm, byte[] value )
        {
            // Every notification is recorded and reported as a success to the caller.
            receive( device.getAddress() + " notification " + characteristic.getUuid() + " " + hex( value ) );
            return BluetoothStatusCodes.SUCCESS;
        }

        private void receive( String what )
        {
            received.add( what );
            System.out.println( "device " + what );
        }
    }


    /** Android's stack starts the advertising asked for and says so. */
    @Implements( BluetoothLeAdvertiser.class )
    public static class AdvertiserShadow extends ShadowBluetoothLeAdvertiser
    {
        @Implementation
        @Override
        protected void startAdvertisingSet( AdvertisingSetParameters parameters, AdvertiseData advertiseData, AdvertiseData scanResponse,
                PeriodicAdvertisingParameters periodicParameters, AdvertiseData periodicData, AdvertisingSetCallback callback )
        {
            super.startAdvertisingSet( parameters, advertiseData, scanResponse, periodicParameters, periodicData, callback );
            // The callback gets no advertising set object, the requested transmit power and
            // success, straight after the shadow records the request.
            callback.onAdvertisingSetStarted( null, parameters.getTxPowerLevel(), AdvertisingSetCallback.ADVERTISE_SUCCESS );
        }
    }
}
