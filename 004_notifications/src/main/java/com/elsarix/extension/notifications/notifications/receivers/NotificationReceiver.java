/*
 * Receives the broadcasts and launch intents tied to the extension's notifications and turns each
 * one into an event for the extension or a change in the notification store. handleIntent first
 * prefixes the action names with the package name through checkActions. It then matches the
 * intent's action to a selection, a button action, a swipe-away deletion, a delayed notification
 * coming due, an app launch or a device boot. Events go straight to the extension context when one
 * exists; otherwise they are queued in the store and sent when a later ACTION_MAIN intent finds
 * the context available. Stored alarm notifications are handed back for processing on each launch
 * and boot.
 */
package com.elsarix.extension.notifications.notifications.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.elsarix.core.utils.DebugUtil;
import com.elsarix.extension.notifications.notifications.NotificationTask;
import com.elsarix.extension.notifications.notifications.Notifications;
import com.elsarix.extension.notifications.notifications.NotificationsConfig;
import com.elsarix.extension.notifications.notifications.data.NotificationData;
import com.elsarix.extension.notifications.notifications.data.NotificationDispatch;
import com.elsarix.extension.notifications.notifications.state.PersistentState;
import com.elsarix.extension.notifications.utils.Errors;
import com.elsarix.extension.notifications.utils.JSONObjectCompat;
import com.elsarix.extension.notifications.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver
{
    public static String TAG = NotificationReceiver.class.getSimpleName();

    /**
     * Scheme of the data URI on the probe intent that canReceiveNotifications builds.
     */
    public static String NOTIFICATION_DATASCHEME = "dtn";

    /**
     * These start as bare names and are replaced by checkActions with the package-prefixed form,
     * such as <package>.NOTIFICATION_SELECTED. handleIntent and canReceiveNotifications call it
     * before comparing, so the comparisons always use the prefixed form.
     */
    public static String NOTIFICATION_SELECTED = "NOTIFICATION_SELECTED";
    public static String NOTIFICATION_DELETED  = "NOTIFICATION_DELETED";
    public static String NOTIFICATION_ACTION   = "NOTIFICATION_ACTION";
    public static String NOTIFICATION_DELAYED  = "NOTIFICATION_DELAYED";

    /**
     * Extra keys that the process methods below read back from notification intents.
     */
    public static final String EXTRA_ID = "notification_id";
    public static final String EXTRA_PAYLOAD = "notification_payload";
    public static final String EXTRA_GROUPKEY = "notification_groupkey";
    public static final String EXTRA_IDENTIFIER = "notification_identifier";
    public static final String EXTRA_DATA = "notification_data";
    public static final String EXTRA_ONGOING = "notification_ongoing";
    public static final String EXTRA_LAUNCHAPP = "notification_launchapp";
    public static final String EXTRA_CANCELONACTION = "notification_cancelonaction";


    /**
     * Overwrites the shared static action strings. Calling it again with the same context gives
     * the same values, so it can run on every intent.
     */
    public static void checkActions( Context context )
    {
        NOTIFICATION_SELECTED   = getNotificationAction( context, "NOTIFICATION_SELECTED" );
        NOTIFICATION_DELETED    = getNotificationAction( context, "NOTIFICATION_DELETED" );
        NOTIFICATION_ACTION     = getNotificationAction( context, "NOTIFICATION_ACTION" );
        NOTIFICATION_DELAYED    = getNotificationAction( context, "NOTIFICATION_DELAYED" );

    }
    private static String getNotificationAction( Context context, String type )
    {
        return context.getPackageName() + "." + type;
    }


    /**
     * Returns whether the user has the app installed correctly to be able to receive the
     * our notifications callbacks
     */
    public static boolean canReceiveNotifications( Context context )
    {
        checkActions( context );

        Intent intent = new Intent();
        intent.setAction( NOTIFICATION_SELECTED );
        intent.setData( Uri.parse( NOTIFICATION_DATASCHEME + "://0" ) );

        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers( intent, 0 );
        return ( receivers.size() > 0 );
    }



    public NotificationReceiver()
    {
    }


    @Override
    public void onReceive( Context context, Intent intent )
    {
        Logger.d( TAG, "onReceive" );
        // handleIntent is static, so the same handling can also be run on an intent that did not
        // arrive as a broadcast, such as an ACTION_MAIN launch intent.
        handleIntent( context, intent );
    }



    public static void handleIntent( Context context, Intent intent )
    {
        Logger.d( TAG, "handleIntent(): action = " + intent.getAction() );
        Logger.d( TAG, "%s", DebugUtil.bundleToString( intent.getExtras() ) );

        // The prefixed names are refreshed before comparing, because a fresh process starts with
        // the bare defaults.
        checkActions( context );

        // Give the singleton this context before any store or event call below uses it.
        Notifications.instance().setContext( context );
        try
        {
            // Each action is tested with its own if rather than else-if. The action strings are
            // all different, so at most one branch matches a given intent.
            if ( NOTIFICATION_SELECTED.equals( intent.getAction() ) )
            {
                processNotificationSelection( context, intent, false );
            }

            if ( NOTIFICATION_ACTION.equals( intent.getAction() ) )
            {
                processNotificationAction( context, intent );
            }

            if ( NOTIFICATION_DELETED.equals( intent.getAction() ) )
            {
                processNotificationDeletion( context, intent );
            }

            // An app launch: if it came from a notification tap, it is handled as a selection at
            // startup; then any queued events are flushed and alarms restored.
            if ( Intent.ACTION_MAIN.equals( intent.getAction() ) )
            {
                if ( isNotification( intent ) )
                {
                    processNotificationSelection( context, intent, true );
                }
                // Process any notifications waiting to be dispatched
                if ( Notifications.instance().extensionContext() != null )
                {
                    // Events queued while no extension context existed are sent in list order, and
                    // then the queue is cleared.
                    ArrayList< NotificationDispatch > dispatchList = Notifications.instance().store().getNotificationForDispatch();

                    for ( NotificationDispatch d : dispatchList )
                    {
                        Notifications.instance().extensionContext().dispatchEvent( d.code, d.data );
                    }
                    Notifications.instance().store().clearNotificationForDispatch();
                }
                // Check the existing alarm notifications
                restoreAlarmNotifications( context, intent );
            }


            if ( NOTIFICATION_DELAYED.equals( intent.getAction() ) )
            {
                // Notification was delayed and is now due, show it
                processNotificationDelayed( context, intent );
            }

            if ( Intent.ACTION_BOOT_COMPLETED.equals( intent.getAction() ) )
            {
                // We have restarted after a reboot, - check for any alarm notifications
                restoreAlarmNotifications( context, intent );
            }
        }
        catch ( Exception e )
        {
            // Any exception from a branch ends handling of this intent and goes to
            // Errors.handleException instead of propagating to the system.
            Errors.handleException( e );
        }
    }



    /**
     * Check if the intent contains the notification
     */
    private static boolean isNotification( Intent intent )
    {
        Logger.d( TAG, "isNotification(): %s", intent.getDataString() );
        // Intents carrying an id, payload or group key extra count as notifications, and so do
        // intents carrying google.message_id.
        if ( intent.hasExtra( EXTRA_ID ) ||
                intent.hasExtra( EXTRA_PAYLOAD ) ||
                intent.hasExtra( EXTRA_GROUPKEY ) )
        {
            return true;
        }

        if ( intent.hasExtra( "google.message_id" ) )
        {
            return true;
        }

        return false;
    }


    /*****************************************************************
     *
     *        SELECTED
     *
     */

    /**
     * Processes an intent from a notification press - it will display
     * the main activity and dispatch the appropriate event
     */
    private static void processNotificationSelection( Context context, Intent intent, boolean startup )
    {
        // The stored flag chooses the "foreground" or "background" state sent with each event.
        boolean applicationActive = PersistentState.getState( context ).getBoolean( "__dtn_ps_application_state" );
        Logger.d( TAG, "processNotificationSelection(): applicationActive=%b", applicationActive );

        // Three kinds of selection are told apart by their extras, checked in this order: a group
        // key, google.message_id, then a single local notification identified by id.
        if ( intent.hasExtra( EXTRA_GROUPKEY ) )
        {
            String groupKey = intent.getStringExtra( EXTRA_GROUPKEY );
            // The group's stored notifications are read before clearGroup below removes them, so
            // the event still lists them.
            ArrayList< NotificationData > list = Notifications.instance().store().getGroup( groupKey );
            if ( Notifications.instance().extensionContext() != null )
            {
                Notifications.instance().extensionContext().dispatchEvent( NotificationsConfig.EVENT_GROUP_SELECTED,
                                                                           NotificationsConfig.formatForGroupSelectedEvent( groupKey,
                                                                                                                            list,
                                                                                                                            applicationActive ? "foreground" : "background",
                                                                                                                            startup ) );
            }
            else
            {
                // Queued events are marked as startup (true), because they are only sent once a
                // later launch intent finds the extension context.
                Notifications.instance().store().addNotificationForDispatch( NotificationsConfig.EVENT_GROUP_SELECTED,
                                                                             NotificationsConfig.formatForGroupSelectedEvent( groupKey,
                                                                                                                              list,
                                                                                                                              applicationActive ? "foreground" : "background",
                                                                                                                              true ) );
            }
            // Clear the notifications stored within this group and reset the group
            Notifications.instance().store().clearGroup( groupKey );
        }
        //----------------------------------------
        //      Google Notification From Display
        //
        else if ( intent.hasExtra( "google.message_id" ) )
        {
            String id = intent.getStringExtra( "google.message_id" );
            // The payload is built from the intent extras minus the four message bookkeeping keys.
            // A value that cannot be wrapped is skipped. If reading the extras fails, the payload
            // stays "{}".
            String payload = "{}";
            try
            {
                Bundle extras = intent.getExtras();

                JSONObject jsonObj = new JSONObject();
                Set<String> keys = extras.keySet();
                for ( String key: keys )
                {
                    if ( key.equals("google.message_id") ||
                            key.equals("google.sent_time") ||
                            key.equals("from") ||
                            key.equals("collapse_key"))
                    {
                        continue;
                    }

                    try
                    {
                        jsonObj.put(key, JSONObjectCompat.wrap(extras.get(key)));
                    }
                    catch (JSONException e)
                    {
                        continue;
                    }
                }
                payload = jsonObj.toString();
            }
            catch (Exception ignore) {}

            if ( Notifications.instance().extensionContext() != null )
            {
                Notifications.instance().extensionContext().dispatchEvent( NotificationsConfig.EVENT_NOTIFICATION_SELECTED,
                                                                           NotificationsConfig.formatForEvent( id,
                                                                                                               payload,
                                                                                                               applicationActive ? "foreground" : "background",
                                                                                                               startup ) );
            }
            else
            {
                Notifications.instance().store().addNotificationForDispatch( NotificationsConfig.EVENT_NOTIFICATION_SELECTED,
                                                                             NotificationsConfig.formatForEvent( id,
                                                                                                                 payload,
                                                                                                                 applicationActive ? "foreground" : "background",
                                                                                                                 true ) );
            }
        }
        else
        {
            // The id arrives as a string and is parsed below. A missing or non-numeric id makes
            // parsing throw, and the empty catch absorbs that after the event has already been
            // sent or queued.
            String id = intent.getStringExtra( EXTRA_ID );
            String payload = intent.getStringExtra( EXTRA_PAYLOAD );
            Boolean ongoing = intent.getBooleanExtra( EXTRA_ONGOING, false );

            if ( Notifications.instance().extensionContext() != null )
            {
                Notifications.instance().extensionContext().dispatchEvent( NotificationsConfig.EVENT_NOTIFICATION_SELECTED,
                                                                           NotificationsConfig.formatForEvent( id,
                                                                                                               payload,
                                                                                                               applicationActive ? "foreground" : "background",
                                                                                                               startup ) );
            }
            else
            {
                Notifications.instance().store().addNotificationForDispatch( NotificationsConfig.EVENT_NOTIFICATION_SELECTED,
                                                                             NotificationsConfig.formatForEvent( id,
                                                                                                                 payload,
                                                                                                                 applicationActive ? "foreground" : "background",
                                                                                                                 true ) );
            }

            // Clear the notification
            try
            {
                // The data is fetched before clear so processGroupNotification still receives it.
                // Ongoing notifications are not cleared from the store here.
                NotificationData n = Notifications.instance().store().get( Integer.parseInt( id ) );
                if ( !ongoing )
                {
                    Notifications.instance().store().clear( Integer.parseInt( id ) );
                }
                Notifications.instance().processGroupNotification( n, true );
            }
            catch ( Exception e )
            {}
        }

        // Launch the main activity to ensure there is a UI showing
        launchMainApplication( context);
    }




    /*****************************************************************
     *
     *        ACTION
     *
     */
    private static void processNotificationAction( Context context, Intent intent )
    {
        // Handles a tap on an action button. The event carries the button identifier and always
        // startup false. When it has to be queued, it records the state "inactive" instead of the
        // stored foreground flag.
        boolean applicationActive = PersistentState.getState( context ).getBoolean( "__dtn_ps_application_state" );

        String id = intent.getStringExtra( EXTRA_ID );
        String payload = intent.getStringExtra( EXTRA_PAYLOAD );
        String identifier = intent.getStringExtra( EXTRA_IDENTIFIER );
        Boolean ongoing = intent.getBooleanExtra( EXTRA_ONGOING, false );
        Boolean willLaunchApplication = intent.getBooleanExtra( EXTRA_LAUNCHAPP, false );
        // Defaults when extras are absent: the notification is cancelled after the action and the
        // app is not launched. For example, an intent with only an id removes that notification
        // and leaves the UI where it is.
        Boolean shouldCancelOnAction = intent.getBooleanExtra( EXTRA_CANCELONACTION, true );

        // Dispatch the event
        if ( Notifications.instance().extensionContext() != null )
        {
            Notifications.instance().extensionContext().dispatchEvent( NotificationsConfig.EVENT_ACTION,
                                                                       NotificationsConfig.formatForEvent( id,
                                                                                                           payload,
                                                                                                           applicationActive ? "foreground" : "background",
                                                                                                           false,
                                                                                                           identifier ) );
        }
        else
        {
            Notifications.instance().store().addNotificationForDispatch( NotificationsConfig.EVENT_ACTION,
                                                                         NotificationsConfig.formatForEvent( id,
                                                                                                             payload,
                                                                                                             "inactive",
                                                                                                             false,
                                                                                                             identifier ) );
        }

        // Clear the notification
        if ( shouldCancelOnAction && !ongoing )
        {
            // Ongoing notifications are never cancelled here, even when shouldCancelOnAction is
            // true.
            Logger.d( TAG, "processNotificationAction( ): cancelling notification" );
            try
            {
                // Cancels the notification posted under tag "_dt_single" with this id, removes it
                // from the store, then asks the system to close the notification shade. A null or
                // non-numeric id throws at the parse and skips all three steps.
                NotificationManagerCompat nm = NotificationManagerCompat.from( context );
                // Cancel the main notification
                nm.cancel( "_dt_single", Integer.parseInt( id ) );
                // Clear from the stored data
                Notifications.instance().store().clear( Integer.parseInt( id ) );
                // Dismiss the notification panel
                context.sendBroadcast( new Intent( Intent.ACTION_CLOSE_SYSTEM_DIALOGS ) );
            }
            catch ( Exception ignore )
            {
            }
        }

        // Launch the main activity if we should, will need to ensure we show the UI
        if ( willLaunchApplication )
        {
            launchMainApplication( context);
        }
    }






    /*****************************************************************
     *
     *        DELETED
     *
     */
    /**
     * Processes an intent from the user having swiped away a notification or group notification
     */
    private static void processNotificationDeletion( Context context, Intent intent )
    {
        // A group key takes priority: the whole stored group is cleared and any id extra is
        // ignored. Otherwise the single id is parsed and cleared, and a missing or invalid id is
        // silently ignored. Deletion dispatches no event.
        if ( intent.hasExtra( EXTRA_GROUPKEY ) )
        {
            String groupKey = intent.getStringExtra( EXTRA_GROUPKEY  );
            Notifications.instance().store().clearGroup( groupKey );
        }
        else
        {
            String id = intent.getStringExtra( EXTRA_ID );
            try
            {
                Notifications.instance().store().clear( Integer.parseInt( id ) );
            }
            catch ( Exception e )
            {}
        }
    }



    /*****************************************************************
     *
     *        DELAYED
     *
     */

    private static void processNotificationDelayed( Context context, Intent intent )
    {
        try
        {
            // The whole notification travels as the JSON text that toJSONObject produced. It is
            // rebuilt here and handed to NotificationTask. A missing or malformed extra throws
            // into Errors.handleException.
            String dataString = intent.getStringExtra( EXTRA_DATA );
            NotificationData data = new NotificationData().fromJSON( new JSONObject( dataString ) );

            new NotificationTask( context, data, true ).execute( );
        }
        catch ( Exception e )
        {
            Errors.handleException( e );
        }
    }




    /*****************************************************************
     *
     *        BOOT RECEIVED
     *
     */
    /**
     * Restores the stored alarm notifications
     */
    private static void restoreAlarmNotifications( Context context, Intent intent )
    {
        Logger.d( TAG, "restoreAlarmNotifications()" );
        // Each stored alarm is passed back to processAlarm; this runs on both app launch and boot.
        ArrayList< NotificationData > alarms = Notifications.instance().store().getAlarms();
        for ( NotificationData data : alarms )
        {
            Notifications.instance().processAlarm( data );
        }
    }






    /*****************************************************************
     *
     *        HELPER FUNCTIONS
     *
     */
    /**
     * Launches the main application, bringing it to the front if already running
     */
    private static void launchMainApplication( Context context )
    {
        // Launch the main activity
        PackageManager pm = context.getPackageManager();
        // The launch intent is the package manager's launcher entry for this package.
        // REORDER_TO_FRONT brings an existing instance of that activity to the top instead of
        // stacking a new one.
        Intent mainAppIntent = pm.getLaunchIntentForPackage( context.getPackageName() );
        mainAppIntent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        context.startActivity( mainAppIntent );
    }


}
