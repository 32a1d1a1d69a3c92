/*
 * Notifications is a single shared instance that builds, shows, groups, schedules and cancels
 * Android notifications from NotificationData. setContext or setExtensionContext must run first,
 * because every other path reads the stored application context and the NotificationStore it
 * creates. processNotification stores the data, shows it now or registers an AlarmManager alarm
 * whose broadcast carries the data as JSON, re-posts the group summary, and then dispatches or
 * queues an event. Summaries are computed from the store's group list, and cancels rebuild
 * matching PendingIntents so the system can find the registered ones.
 */
package com.elsarix.extension.notifications.notifications;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.core.utils.Resources;
import me.leolin.shortcutbadger.ShortcutBadger;
import com.elsarix.extension.notifications.notifications.data.NotificationActionData;
import com.elsarix.extension.notifications.notifications.data.NotificationData;
import com.elsarix.extension.notifications.notifications.data.NotificationRepeatInterval;
import com.elsarix.extension.notifications.notifications.receivers.NotificationReceiver;
import com.elsarix.extension.notifications.notifications.state.PersistentState;
import com.elsarix.extension.notifications.utils.Errors;
import com.elsarix.extension.notifications.utils.Logger;

import java.util.ArrayList;

public class Notifications
{
    private static final String     TAG = Notifications.class.getSimpleName();
    
    
    
    /**
     * Tags keep single and summary notifications apart, since the manager identifies a
     * notification by tag plus id and group ids are string hashes that can equal a single id.
     */
    public final static String          NOTIF_TAG_SINGLE        = "_dt_single";
    public final static String          NOTIF_TAG_GROUP         = "_dt_group";
    
    
    
    
    /**
     * Sets the badge count
     * @param badgeCount 0 or greater
     */
    public static void applyBadge( Context context, int badgeCount )
    {
        // Negative counts are ignored, and any exception from the badge library is swallowed, so
        // badge support never stops a notification.
        try
        {
            if (badgeCount >= 0)
            {
                ShortcutBadger.applyCount( context, badgeCount );
            }
        }
        catch ( Exception e ) {}
    }
    
    
    
    
    
    
    /**
     * Created eagerly, so the instance exists before any context is set; _context stays null until
     * setContext succeeds.
     */
    private static Notifications    _instance = new Notifications();
    
    public static Notifications instance()
    {
        return _instance;
    }
    
    
    
    private Notifications()
    {

    }
    
    
    
    private Context                 _context    = null;
    private IExtensionContext       _extContext = null;
    
    private NotificationStore       _store;
    
    
    
    public void setContext( Context context )
    {
        try
        {
            // The application context is kept rather than an Activity, so the singleton does not
            // hold a screen alive; a null argument throws here and is swallowed by the catch
            // below.
            _context = context.getApplicationContext();

            // The store is created once, from the first usable context; later calls only replace
            // _context.
            if (_store == null && _context != null)
            {
                _store = new NotificationStore(_context);
            }
        }
        catch (Throwable t) {}
    }
    
    
    
    public void setExtensionContext( IExtensionContext extensionContext )
    {
        _extContext = extensionContext;
        // The activity is used only as a fallback when no context was set earlier.
        if (_context == null)
        {
            setContext(_extContext.getActivity());
        }
    }
    
    
    
    public IExtensionContext extensionContext()
    {
        return _extContext;
    }
    
    
    
    public NotificationStore store()
    {
        return _store;
    }
    
    
    
    
    ////////////////////////////////////////////////////////////////
    //
    //
    //
    
    public void processNotification( NotificationData data )
    {
        processNotification( data, false );
    }
    
    
    
    public void processNotification( NotificationData data, boolean fromAlarm )
    {
        // With fromAlarm false, the alarm path below also runs, so a future notification is both
        // stored and scheduled in one call.
        Logger.d( TAG, "processNotification( [%d] )", data.id );
        
        NotificationManagerCompat nm = NotificationManagerCompat.from( _context );
        if (nm == null)
        {
            return;
        }
    
        // Both flags come from persisted state, so a value written in an earlier run still applies
        // here.
        boolean enableNotificationsWhenActive = PersistentState.getState( _context ).getBoolean( NotificationsConfig.SERVICE_NOTIFY_WHEN_ACTIVE );
        boolean applicationActive = PersistentState.getState( _context ).getBoolean( NotificationsConfig.APPLICATION_ACTIVE );
            
            
            
        
        // Captured before processAlarm, which can move a repeating notification's timestamp
        // forward; the dispatch below must see the original timing, or a past repeating
        // notification would be treated as future and never dispatched.
        boolean isFuture = data.isFuture();
        Notification notification = createNotification( data, true );
        // A null result means building failed, so nothing is stored, shown or scheduled, but the
        // event dispatch below still runs.
        if (notification != null)
        {
            _store.add( data );
            // The condition reduces to enableNotificationsWhenActive || !applicationActive, so an
            // app in the foreground with notify-when-active off gets only the event.
            if (
                    !data.isFuture() && 
                    (enableNotificationsWhenActive || (!enableNotificationsWhenActive && !applicationActive))
                    )
            {
                //
                //	only display the notification at the specified time
                //	or if we are not displaying them when active
                //
                applyBadge( _context, data.badge );
                nm.notify( NOTIF_TAG_SINGLE, data.id, notification );
                
                processGroupNotification( data );
            }
            
            // A call with fromAlarm true skips this; a repeating alarm registered with
            // setRepeating keeps firing without being registered again.
            if (!fromAlarm)
            {
                processAlarm( data );
            }
        }
    

        //
        //  Dispatch either immediately or to the store
        //
        if (!isFuture)
        {
            // DISPATCH_ON_PROCESS is a constant true, so events are queued in the store only when
            // no extension context is attached yet.
            if (NotificationsConfig.DISPATCH_ON_PROCESS && _extContext != null)
            {
                _extContext.dispatchEvent( 
                    NotificationsConfig.EVENT_NOTIFICATION, 
                    NotificationsConfig.formatForEvent( 
                        data.idString(), 
                        data.payload, 
                        (applicationActive) ? "foreground" : "background",
                        false  // from startup
                    ) 
                );
            } 
            else 
            {
                // Queued events are marked "inactive", since no extension context existed to say
                // foreground or background.
                store().addNotificationForDispatch(
                    NotificationsConfig.EVENT_NOTIFICATION,
                    NotificationsConfig.formatForEvent(
                        data.idString(),
                        data.payload,
                        "inactive",
                        false   // from startup
                    )
                );
            }
        }
    }
    
    
    public void processGroupNotification( NotificationData data )
    {
        processGroupNotification( data, true );
    }
    
    public void processGroupNotification( NotificationData data, boolean shouldAlert )
    {
        NotificationManagerCompat nm = NotificationManagerCompat.from( _context );
        if (nm == null)
        {
            return ;
        }
    
        // Data without a group key gets no summary work.
        if ( data.groupKey == null || data.groupKey.length() <= 0 )
        {
            return ;
        }
        
        Logger.d( TAG, "processGroupNotification( [%s], %b )", data.groupKey, shouldAlert );

        // The list comes from the store, so the data must already have been added (as
        // processNotification does) to be counted.
        ArrayList<NotificationData> list = _store.getGroup( data.groupKey );
        Logger.d( TAG, "processGroupNotification(): list.size() = %d", list.size() );
        for (NotificationData d : list)
        {
            Logger.d( TAG, "processGroupNotification(): id = %d", d.id );
        }

        // Two or more members get a summary; exactly one drops the summary and re-posts the
        // remaining single; an empty list falls through both branches.
        if (list.size() > 1)
        {
            // Before API 21 the singles are removed so only the summary remains in the shade.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                //
                // before sdk 21 cancel the individual notifications before the 
                // group notification is shown
                //
                Logger.d( TAG, "processGroupNotification(): SDK_INT < 21 : cancelling for old versions ");
                for ( NotificationData d: list )
                { 
                    nm.cancel( NOTIF_TAG_SINGLE, d.id );
                }
            }
            
            // The summary id comes from the key's hash, so the same group always maps to the same
            // summary slot under NOTIF_TAG_GROUP.
            int id = idForGroup( data.groupKey );
            Notification summaryNotification = createGroupNotification( id, data, list, shouldAlert );
            nm.notify( NOTIF_TAG_GROUP, id, summaryNotification );
        }
        else if (list.size() == 1)
        {
            int id = idForGroup( data.groupKey );
            nm.cancel( NOTIF_TAG_GROUP, id );
            
            // Re-posting the last member with its own tag and id replaces any earlier copy;
            // shouldAlert false (as from cancelNotification) makes the re-post silent.
            NotificationData singleData = list.get( 0 );
            nm.notify(
                    NOTIF_TAG_SINGLE,
                    singleData.id,
                    createNotification( singleData, shouldAlert )
            );
        }
    }
    
    
    
    @SuppressLint( "NewApi" )
    public void processAlarm( NotificationData data )
    {
        Logger.d( TAG, "processAlarm( [%d] )", data.id );
        
        AlarmManager am = (AlarmManager)_context.getSystemService( Context.ALARM_SERVICE );
        if (am == null)
        {
            return;
        }

        // A past, non-repeating notification has nothing left to schedule.
        if (data.timestamp <= System.currentTimeMillis() && data.repeatInterval == 0)
        {
            return ;
        }
        
        // An interval of 0 or less means no repeat, so the timestamp is left as is.
        long interval = NotificationRepeatInterval.intervalTimeMillis( data.repeatInterval );
        if (interval > 0)
        {
            //	push to the future for repeat alarms
            while (data.timestamp < System.currentTimeMillis())
            {
                data.timestamp += interval;
            }
        }
        
        try
        {
            Logger.d( TAG, "Adding alarm: %d [%d]", data.timestamp, interval );
            // Built before registration, and rebuilt the same way when cancelling, so the two
            // PendingIntents match.
            PendingIntent delayPendingIntent = createDelayedIntent(
                    Integer.toString( data.id ),
                    data.toJSONObject().toString()
                );        
                    
            //
            //	register the alarm
            //
            if (data.repeatInterval == 0)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    // setExact keeps the time precise on API 19 and later, where plain set may be
                    // deferred and batched.
                    am.setExact( AlarmManager.ELAPSED_REALTIME_WAKEUP, convertRTCToElapsed(data.timestamp), delayPendingIntent );
                }
                else 
                {
                    am.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, convertRTCToElapsed(data.timestamp), delayPendingIntent );
                }
            } 
            else 
            {
                // Repeating alarms use the same interval that advanced the timestamp, so the first
                // firing is at the adjusted time.
                am.setRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, convertRTCToElapsed(data.timestamp), interval, delayPendingIntent );
            }
            
            
            // Recorded only after registration succeeded; an exception jumps past this, so the
            // store does not list an alarm that was not set.
            _store.addAlarm( data );
        } 
        catch ( Exception e )
        {
            Errors.handleException( e );
        }
    }
    
    
    /**
     * RTC is Real Time Clock - the alarms here are set with elapsed time since boot:
     * 
     * RTC relates to wall-clock time, which will vary depending on timezones, 
     * leap-seconds, including the user changing the time manually. Elapsed 
     * clock time will always continue to tick upwards from when the device was 
     * switched on.
     * 
     * We take the difference between now with the RTC and then apply the 
     * elapsed clock to that indicating when the notify should be triggered
     */
    private long convertRTCToElapsed( long rtc )
    {
        // Subtracts the gap between wall clock and boot clock; for example now 1,000,000 RTC with
        // 200,000 elapsed gives a gap of 800,000, so target 1,060,000 becomes 260,000, still
        // 60,000 ms ahead.
        return rtc - (System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    
    
    public void cancelNotification( NotificationData data )
    {
        Logger.d( TAG, "cancelNotification( %s )", data.toString() );
        
        try
        {
            NotificationManagerCompat nm = NotificationManagerCompat.from( _context );
    
            //	cancel the notification
            nm.cancel( NOTIF_TAG_SINGLE, data.id );
            
            //	cancel and remove the alarm if set
            PendingIntent delayPendingIntent = createDelayedIntent(
                    Integer.toString( data.id ),
                    data.toJSONObject().toString()
                    );
            AlarmManager am = (AlarmManager)_context.getSystemService( Context.ALARM_SERVICE );
            am.cancel( delayPendingIntent );
            // Also cancels the PendingIntent itself, so it can no longer be sent.
            delayPendingIntent.cancel();
            
            instance().store().clearAlarm( data.id, true, false );
            instance().store().clear( data.id, true );
            
            // Runs after the store removal, so the group list no longer contains this id;
            // shouldAlert false updates the summary or last single without sound.
            processGroupNotification( data, false );
        }
        catch ( Exception e )
        {
            Errors.handleException( e );
        }
    }
    
    
    
    
    public void cancelAllNotifications()
    {
        Logger.d( TAG, "cancelAllNotifications()" );
    
    
        try
        {
            NotificationManagerCompat nm = NotificationManagerCompat.from( _context );
            // Removes every notification this app has shown, both single and group tags.
            nm.cancelAll();
    
            //
            //	store holds all the pending alarms
            //
            ArrayList<NotificationData> alarms = instance().store().getAlarms();
            for (NotificationData data : alarms)
            {
                PendingIntent delayPendingIntent = createDelayedIntent(
                        Integer.toString( data.id ),
                        data.toJSONObject().toString()
                );
    
                AlarmManager am = (AlarmManager) _context.getSystemService( Context.ALARM_SERVICE );
                // Failures are caught per alarm, so one bad entry does not stop the loop or the
                // store clearing after it.
                try
                {
                    if (am != null)
                    {
                        am.cancel( delayPendingIntent );
                    }
                }
                catch (Exception e)
                {
                    Errors.handleException( e );
                }
    
                delayPendingIntent.cancel();
            }
    
            //
            //	clear from the store
            //
            instance().store().clearAllAlarms( false );
            instance().store().clearAll( true );
        }
        catch ( Exception e )
        {
            Errors.handleException( e );
        } 
    }
    
    
    
    private Notification createNotification( @Nullable NotificationData data, boolean shouldAlert )
    {
        Logger.d( TAG, "createNotification( [%s], %b )", data.alert, shouldAlert );

        try
        {
            // Called before any intent is built; createDelayedIntent calls it too.
            NotificationReceiver.checkActions( _context );
            
            // Content and delete intents share the id and differ by action, so each gets its own
            // PendingIntent.
            PendingIntent contentIntent = createIntent( Integer.toString( data.id ), NotificationReceiver.NOTIFICATION_SELECTED, data.ongoing, data.payload );
            PendingIntent deleteIntent  = createIntent( Integer.toString( data.id ), NotificationReceiver.NOTIFICATION_DELETED, data.ongoing, data.payload );
            
            // Icon fallback order: the data's drawable, then ic_stat_elsarix_default, then on API
            // 21 and later ic_stat_elsarix_embedded, and otherwise the drawable named "icon".
            int icon = 0;
            if (Resources.hasResource( _context.getPackageName(), "drawable", data.icon )) {
                Logger.d( TAG, "Using custom icon: %s", data.icon );
                icon = Resources.getResourceIdByName( _context.getPackageName(), "drawable", data.icon );
            } else if ( Resources.hasResource( _context.getPackageName(), "drawable", "ic_stat_elsarix_default" )) {
                Logger.d( TAG, "Using default icon resource: ic_stat_elsarix_default" );
                icon = Resources.getResourceIdByName( _context.getPackageName(), "drawable", "ic_stat_elsarix_default" );
            } else 
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Logger.d( TAG, "Using embedded icon resource: ic_stat_elsarix_embedded" );
                icon = Resources.getResourceIdByName( _context.getPackageName(), "drawable", "ic_stat_elsarix_embedded" );
            } else {
                Logger.d( TAG, "Using application icon" );
                icon = Resources.getResourceIdByName( _context.getPackageName(), "drawable", "icon" );
            }
            
            
            String channelId = NotificationGenerate.getChannel( _context, data.channelId );
            
    
            // Ticker, title and body are parsed as HTML; setOnlyAlertOnce with !shouldAlert keeps
            // a re-post with the same tag and id silent, and ongoing notifications do not
            // auto-cancel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder( _context, channelId )
                    .setTicker( Html.fromHtml(data.alert) )
                    .setContentTitle( Html.fromHtml(data.title) )
                    .setContentText( Html.fromHtml(data.body) )
                    .setSmallIcon( icon )
                    .setWhen( data.timestamp )
                    .setContentIntent( contentIntent )
                    .setDeleteIntent( deleteIntent )
                    .setOnlyAlertOnce( !shouldAlert )
                    .setOngoing( data.ongoing )
                    .setAutoCancel( !data.ongoing )
                    .setPriority( data.priority );
            
            NotificationGenerate.addColour( _context, data, builder );
            
            if (data.groupKey != null && data.groupKey.length() > 0) {
                builder.setGroup( data.groupKey );
            }
            
            NotificationGenerate.addBackgroundImage( _context, data, builder );            
            
            // Only "inbox", "text" and "image" styles are applied; any other type leaves the
            // default layout.
            if (data.style != null && data.style.type != null)
            {              
               if (data.style.type.equals("inbox")) 
               {
                   NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                   // The expanded title uses the raw title string, not the HTML-parsed one used in
                   // the collapsed view.
                   style.setBigContentTitle( data.title );
                   if (data.style.text != null) {
                      style.setSummaryText( data.style.text );
                   }
                   if (data.style.lines != null) {
                       for (String line : data.style.lines) {
                          style.addLine( line );
                       }
                   }
                   builder.setStyle( style );
               } else 
               if (data.style.type.equals("text"))
               {
                   NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                   style.setBigContentTitle( data.title );
                   if (data.style.text != null)
                   {
                       style.bigText( data.style.text );
                   }
                   builder.setStyle( style );
               }
               else 
               if (data.style.type.equals("image"))
               {
                   NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                   style.setBigContentTitle( data.title );
                   // A bitmap already loaded into the data takes precedence over loading the named
                   // image.
                   if (data.style.imageBitmap != null)
                   {
                      style.bigPicture( data.style.imageBitmap );
                   }
                   else if (data.style.image != null)
                   {
                       Bitmap bigImage = NotificationGenerate.getAssetImage( _context, data.style.image, false );
                       if (bigImage != null) {
                          style.bigPicture( bigImage );   
                       }
                   }
                   builder.setStyle( style );
               }
            }
            
            
            // A supplied bitmap takes precedence over a named image; if adjusting it fails, the
            // notification is built without a large icon.
            if (data.largeIconBitmap != null)
            {
                Logger.d( TAG, "Adding large icon [%dx%d]: %s", data.largeIconBitmap.getWidth(), data.largeIconBitmap.getHeight(), data.largeIconName );
                try 
                {
                    builder.setLargeIcon( NotificationGenerate.adjustBitmapForIcon( _context, data.largeIconBitmap ) );
                }
                catch (Exception e) {
                }
            }
            else if (data.largeIconName != null && data.largeIconName.length() > 0)
            {
                Bitmap largeIcon = NotificationGenerate.getAssetImage( _context, data.largeIconName, true );
                if (largeIcon != null)
                {
                    builder.setLargeIcon( largeIcon );
                }
            }
            
             
            // Sounds are added only when alerting, matching setOnlyAlertOnce above.
            if (shouldAlert) {
                NotificationGenerate.addSounds( _context, data, builder );
            }
    
        
            
            for (int i=0; i<data.actions.size(); ++i)
            {
                int actionIcon;
                
                NotificationActionData action = data.actions.get( i );
                Logger.d( TAG, "adding action[%d]: (%s) %s", i, action.icon, action.title );

                // Actions without a drawable of that name fall back to the platform close icon.
                if ( Resources.hasResource( _context.getPackageName(), "drawable", action.icon ) ) {
                    actionIcon = Resources.getResourceIdByName( _context.getPackageName(), "drawable", action.icon );
                } else {
                    actionIcon = android.R.drawable.ic_menu_close_clear_cancel;
                }
                
                // The action identifier becomes part of the intent's data URI, so each button gets
                // a distinct PendingIntent rather than replacing another one with the same id.
                PendingIntent actionIntent = createIntent( Integer.toString( data.id ), NotificationReceiver.NOTIFICATION_ACTION, data.ongoing, data.payload, null, action.identifier, action.willLaunchApplication, action.shouldCancelOnAction );
                
                builder.addAction( actionIcon, action.title, actionIntent );
            }
            
            
            return builder.build();
        }
        catch ( Exception e )
        {
            // Any exception is reported and null is returned, which processNotification treats as
            // nothing to show.
            Errors.handleException( e );
        }
        
        return null;
    }
    
    
    
    private Notification createGroupNotification( 
            int id, 
            NotificationData data, 
            ArrayList<NotificationData> list, 
            boolean shouldAlert )
    {
        Logger.d( TAG, "createGroupNotification( [%s], [%d] )", data.alert, list.size() );
        
        try
        {
            NotificationReceiver.checkActions( _context );
            
            // "%d" in groupTitle is replaced with the member count, e.g. "%d messages" with 3
            // members gives "3 messages"; with no groupTitle the result is "3 new notifications".
            String groupTitle   = "";
            if ( data.groupTitle != null ) {
                groupTitle   = data.groupTitle.replace( "%d", Integer.toString(list.size()) );
            } else {
                groupTitle   = Integer.toString(list.size()) + " new notifications";
            }
            
            String groupSummary = null;
            if ( data.groupSummary != null ) {
                groupSummary = data.groupSummary.replace( "%d", Integer.toString( list.size() ) );
            }
            
            int icon;
            // Icon order for summaries: group icon, then the data's icon, then "icon".
            if ( Resources.hasResource( _context.getPackageName(), "drawable", data.groupIcon )) {
                Logger.d( TAG, "Using group icon: %s", data.groupIcon );
                icon = Resources.getResourceIdByName( _context.getPackageName(), "drawable", data.groupIcon );
            } else if ( Resources.hasResource( _context.getPackageName(), "drawable", data.icon )) {
                Logger.d( TAG, "Using custom icon: %s", data.icon );
                icon = Resources.getResourceIdByName( _context.getPackageName(), "drawable", data.icon );
            } else {
                Logger.d( TAG, "Using default icon" );
                icon = Resources.getResourceIdByName( _context.getPackageName(), "drawable", "icon" );
            }
    
            // Summary intents use the group hash as id and carry the group key instead of a
            // payload.
            PendingIntent contentIntent = createIntent( Integer.toString( id ), NotificationReceiver.NOTIFICATION_SELECTED, false, null, data.groupKey );
            PendingIntent deleteIntent  = createIntent( Integer.toString( id ), NotificationReceiver.NOTIFICATION_DELETED, false, null, data.groupKey );
    
            String channelId = NotificationGenerate.getChannel( _context, data.channelId );
            NotificationCompat.Builder builder = new NotificationCompat.Builder( _context, channelId )
                    .setTicker( groupTitle )
                    .setContentTitle( groupTitle )
                    .setSmallIcon( icon )
                    .setWhen( data.timestamp )
                    .setContentIntent( contentIntent )
                    .setDeleteIntent( deleteIntent )
                    .setOnlyAlertOnce( !shouldAlert )
                    .setOngoing( data.ongoing )
                    .setAutoCancel( !data.ongoing )
                    .setPriority( data.priority )
                    .setNumber( list.size() );
    
    
            
            
            NotificationGenerate.addColour( _context, data, builder );
    
            
            // Marked as the group summary only when a group key is present;
            // processGroupNotification already returns early when it is not.
            if (data.groupKey != null && data.groupKey.length() > 0)
            {
                builder.setGroup( data.groupKey );
                builder.setGroupSummary( true );
            }
    
    
            NotificationGenerate.addBackgroundImage( _context, data, builder );
    
    
    
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            style.setBigContentTitle( groupTitle );
            // One inbox line per member title, in the order the store returned them.
            for ( NotificationData d : list )
            {
                style.addLine( d.title ); 
            }
            // The summary text is also used as the collapsed content text; without it the summary
            // has only a title.
            if (groupSummary != null) 
            {
                style.setSummaryText( groupSummary );
                builder.setContentText( groupSummary );
            }
            builder.setStyle( style );
            
            
            
            // Sounds are added whatever shouldAlert is; setOnlyAlertOnce above is what keeps a
            // silent re-post quiet.
            NotificationGenerate.addSounds( _context, data, builder );
    
            return builder.build();
        }
        catch ( Exception e )
        {
            Errors.handleException( e );
        }
        
        return null;
    }
    
    
    
    /**
     * Short forms default to launching the app and cancelling on action, with no group key or
     * action identifier.
     */
    private PendingIntent createIntent( String id, String action, Boolean ongoing, String payload )
    {
        return createIntent( id, action, ongoing, payload, null, null, true, true );
    }
    
    private PendingIntent createIntent( String id, String action, Boolean ongoing, String payload, String groupKey )
    {
        return createIntent( id, action, ongoing, payload, groupKey, null, true, true );
    }
    
    private PendingIntent createIntent( String id, String action, Boolean ongoing, String payload, String groupKey, String identifier, boolean willLaunchApplication, boolean shouldCancelOnAction )
    {
        Uri dataUri = Uri.parse( NotificationReceiver.NOTIFICATION_DATASCHEME + "://" + id + ((identifier != null) ? "/" + identifier : "") );
        Intent intent = new Intent( _context, NotificationReceiver.class );
        intent.setAction( action );
        intent.putExtra( "notification_id", id );
        intent.putExtra( "notification_ongoing", ongoing );
        intent.putExtra( "notification_launchapp", willLaunchApplication );
        intent.putExtra( "notification_cancelonaction", shouldCancelOnAction );
        
        if (payload != null) {
            intent.putExtra( "notification_payload", payload );
        }
        if (groupKey != null) {
            intent.putExtra( "notification_groupkey", groupKey );
        }
        if (identifier != null) {
            intent.putExtra( "notification_identifier", identifier );
        }
        intent.setData( dataUri );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION );
        }
        else
        {
            intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_GRANT_READ_URI_PERMISSION );
        }
    
        // The id string becomes the request code, so it must parse as an int; group hashes can be
        // negative and still parse. FLAG_UPDATE_CURRENT replaces the extras of an existing
        // matching PendingIntent.
        return PendingIntent.getBroadcast( _context, Integer.parseInt( id ), intent, PendingIntent.FLAG_UPDATE_CURRENT );
    }
    
    
    
    
    /**
     * The action differs from the display intents, so an alarm's PendingIntent never collides with
     * a notification's tap or delete intent for the same id.
     */
    private PendingIntent createDelayedIntent( String id, String data )
    {
        NotificationReceiver.checkActions( _context );
        Uri            dataUri = Uri.parse( NotificationReceiver.NOTIFICATION_DATASCHEME + "://" + id );
        Intent         delayIntent = new Intent( _context, NotificationReceiver.class );
        delayIntent.setAction( NotificationReceiver.NOTIFICATION_DELAYED );
        delayIntent.putExtra( "notification_id", id );
        // The full notification JSON travels with the alarm, so it can be rebuilt when the
        // broadcast arrives.
        delayIntent.putExtra( "notification_data", data );
        delayIntent.setData( dataUri );
        return PendingIntent.getBroadcast( 
                _context, Integer.parseInt( id ), delayIntent, PendingIntent.FLAG_UPDATE_CURRENT );
    }
    
    
    
    private int idForGroup( String groupKey )
    {
        // Equal keys always give equal ids, so later calls find and replace the same summary.
        return groupKey.hashCode();
    }
    
}
