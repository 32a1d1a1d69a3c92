/*
 * Handles nine device line names for notifications and returns false for any other name, so the
 * host reports it. Each handled line first calls settle, which waits for AsyncTask's serial
 * executor and idles the main looper until both are quiet, then reads or drives
 * NotificationManager and the shadow AlarmManager. shown, alarms, launcher and intent return right
 * away. A fired alarm, tap, dismiss, action or boot settles again and prints the class of any
 * activity the application then started.
 */
package com.elsarix.host;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's side of notifications: the shade (what it shows, a tap, an action button, a
 * dismissal), the alarms the application set, a restart of the device, a launcher that shows badges
 * and the intent the application was opened with. Each line first lets the application's background
 * work finish.
 */
public class NotificationsDevice implements ExampleHost.DeviceLines
{
    private static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    /**
     * Checked before any settling, so a line meant for another player changes nothing.
     */
    private static final List<String> LINES = List.of( "shown", "alarms", "alarm", "tap", "dismiss", "action", "boot", "launcher", "intent" );

    @Override
    public boolean play( ExampleHost host, String name, String[] args ) throws Exception
    {
        if (!LINES.contains( name )) return false;
        Activity activity = host.activity;
        NotificationManager nm = activity.getSystemService( NotificationManager.class );
        AlarmManager am = activity.getSystemService( AlarmManager.class );
        settle();
        switch (name)
        {
            case "shown":
                // Prints one describe line per active notification.
                for (StatusBarNotification shown : nm.getActiveNotifications()) System.out.println( describe( shown ) );
                return true;
            case "alarms":
                for (ScheduledAlarm alarm : shadowOf( am ).getScheduledAlarms())
                {
                    // Time left is measured on the alarm's own clock: an alarm due 60000 ms from
                    // now prints "alarm in 60000 ms", and a repeating one adds its interval.
                    System.out.println( "alarm in " + (alarm.triggerAtTime - now( alarm )) + " ms"
                            + (alarm.interval > 0 ? ", every " + alarm.interval + " ms" : "") );
                }
                return true;
            case "alarm":
                // Only the earliest alarm fires per line; with none scheduled, nothing happens.
                ScheduledAlarm next = shadowOf( am ).peekNextScheduledAlarm();
                if (next == null) return true;
                // Both clocks pass until it is due: the machine's, and the looper's.
                long wait = Math.max( 0, next.triggerAtTime - now( next ) );
                Thread.sleep( wait );
                shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( wait ) );
                // Sends the alarm's operation as if it were due.
                shadowOf( am ).fireAlarm( next );
                break;
            case "tap":
            case "dismiss":
                // args[0] is a notification id, or the group key of a summary.
                StatusBarNotification tapped = find( nm, args[0] );
                Notification notification = tapped.getNotification();
                (name.equals( "tap" ) ? notification.contentIntent : notification.deleteIntent).send();
                // A dismissal always removes it; a tap removes it only when FLAG_AUTO_CANCEL is
                // set.
                if (name.equals( "dismiss" ) || (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                {
                    // The shade takes it away, and with a group's summary the whole group.
                    for (StatusBarNotification shown : nm.getActiveNotifications())
                    {
                        // Matches the tapped notification by key and, when the tapped one is a
                        // summary, every shown notification in the same group.
                        if (shown.getKey().equals( tapped.getKey() ) || (isSummary( notification ) && notification.getGroup().equals( shown.getNotification().getGroup() )))
                        {
                            nm.cancel( shown.getTag(), shown.getId() );
                        }
                    }
                }
                break;
            case "action":
                // The title may contain spaces: "@action 7 Mark read" looks on notification 7 for
                // the title "Mark read".
                String title = String.join( " ", Arrays.copyOfRange( args, 1, args.length ) );
                for (Notification.Action action : find( nm, args[0] ).getNotification().actions)
                {
                    // Every action with that title is sent; when none matches, nothing is sent.
                    if (title.equals( String.valueOf( action.title ) )) action.actionIntent.send();
                }
                break;
            case "boot":
                // Clears every alarm, as a restart would, then sends BOOT_COMPLETED only to the
                // application's package, so its receivers can set them again.
                for (ScheduledAlarm alarm : shadowOf( am ).getScheduledAlarms()) am.cancel( alarm.operation );
                activity.sendBroadcast( new Intent( Intent.ACTION_BOOT_COMPLETED ).setPackage( activity.getPackageName() ) );
                break;
            case "launcher":
                // A receiver for the badge action is added to the package manager so the
                // application's queries find one, and a runtime receiver prints each count, or 0
                // without a badge_count extra.
                ComponentName launcher = new ComponentName( "com.android.launcher3", "com.android.launcher3.BadgeReceiver" );
                shadowOf( activity.getPackageManager() ).addReceiverIfNotPresent( launcher );
                shadowOf( activity.getPackageManager() ).addIntentFilterForReceiver( launcher, new IntentFilter( BADGE_ACTION ) );
                activity.getApplication().registerReceiver( new BroadcastReceiver()
                {
                    @Override
                    public void onReceive( Context context, Intent intent )
                    {
                        System.out.println( "badge " + intent.getIntExtra( "badge_count", 0 ) );
                    }
                }, new IntentFilter( BADGE_ACTION ), Context.RECEIVER_EXPORTED );
                return true;
            case "intent":
                // Extras come from a JSON object and are stored as strings: `@intent {"id": 7}`
                // puts id "7". With no arguments, the intent has no added extras.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage( activity.getPackageName() );
                JSONObject extras = new JSONObject( args.length > 0 ? String.join( " ", args ) : "{}" );
                for (Iterator<String> keys = extras.keys(); keys.hasNext(); )
                {
                    String key = keys.next();
                    intent.putExtra( key, extras.getString( key ) );
                }
                // From here on activity.getIntent() returns this intent.
                activity.setIntent( intent );
                return true;
        }
        // Lets the work started by the intent just sent finish before checking for an opened
        // activity.
        settle();
        // At most one opened activity is reported per line.
        Intent opened = shadowOf( activity.getApplication() ).getNextStartedActivity();
        if (opened != null) System.out.println( "opens " + opened.getComponent().getClassName() );
        return true;
    }


    /**
     * Lets the application's background tasks finish and their results reach the main looper, until
     * nothing is left to run.
     */
    public static void settle() throws InterruptedException
    {
        // The latch task runs only after earlier tasks on the serial executor. When the looper is
        // then idle, settle stops; otherwise it idles and repeats, since looper work may queue
        // more background tasks. After 30 seconds the wait gives up and settle goes on anyway.
        while (true)
        {
            CountDownLatch done = new CountDownLatch( 1 );
            AsyncTask.SERIAL_EXECUTOR.execute( done::countDown );
            done.await( 30, TimeUnit.SECONDS );
            if (shadowOf( Looper.getMainLooper() ).isIdle()) return;
            shadowOf( Looper.getMainLooper() ).idle();
        }
    }


    private static long now( ScheduledAlarm alarm )
    {
        // RTC types use the wall clock, and the others the elapsed time since boot, the same base
        // as the alarm's trigger time.
        return alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP
                ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
    }

    private static boolean isSummary( Notification notification )
    {
        return (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0;
    }

    /** The notification with that id, else the summary of the group with that key. */
    private static StatusBarNotification find( NotificationManager nm, String idOrGroup )
    {
        // "7" finds the non-summary notification with id 7, and "news" falls through to the
        // summary of group "news"; when neither matches, it throws.
        for (StatusBarNotification shown : nm.getActiveNotifications())
        {
            if (String.valueOf( shown.getId() ).equals( idOrGroup ) && !isSummary( shown.getNotification() )) return shown;
        }
        for (StatusBarNotification shown : nm.getActiveNotifications())
        {
            if (isSummary( shown.getNotification() ) && idOrGroup.equals( shown.getNotification().getGroup() )) return shown;
        }
        throw new IllegalArgumentException( "no notification " + idOrGroup );
    }

    private static String describe( StatusBarNotification shown )
    {
        Notification notification = shown.getNotification();
        Bundle extras = notification.extras;
        // Gives, for example, `shown 3 "Title" "Text" group news summary of 2 style BigTextStyle`.
        StringBuilder s = new StringBuilder( "shown " + shown.getId() + " \"" + extras.getCharSequence( Notification.EXTRA_TITLE )
                + "\" \"" + extras.getCharSequence( Notification.EXTRA_TEXT ) + "\"" );
        if (notification.getGroup() != null)
        {
            s.append( " group " ).append( notification.getGroup() );
            // A summary shows its number field.
            if (isSummary( notification )) s.append( " summary of " ).append( notification.number );
        }
        String style = extras.getString( Notification.EXTRA_TEMPLATE );
        // The template is a class name, and only the part after '$' is kept; with no '$', indexOf
        // gives -1 and the whole name is kept.
        if (style != null) s.append( " style " ).append( style.substring( style.indexOf( '$' ) + 1 ) );
        if (extras.containsKey( Notification.EXTRA_BIG_TEXT )) s.append( " \"" ).append( extras.getCharSequence( Notification.EXTRA_BIG_TEXT ) ).append( "\"" );
        if (extras.containsKey( Notification.EXTRA_TEXT_LINES )) s.append( " " ).append( Arrays.toString( extras.getCharSequenceArray( Notification.EXTRA_TEXT_LINES ) ) );
        if (extras.get( Notification.EXTRA_PICTURE ) != null) s.append( " with picture" );
        if (notification.contentView != null) s.append( " over an image" );
        if (notification.actions != null)
        {
            for (Notification.Action action : notification.actions) s.append( " [" ).append( action.title ).append( "]" );
        }
        return s.toString();
    }
}
