/*
 * These tests drive the notifications extension through ExampleHost text lines, and observe
 * Robolectric's NotificationManager and AlarmManager shadows alongside the events the host
 * records. freshProcess resets static and singleton state, so each test, or a later part of one,
 * starts as if in a new process. run waits for background work after every line, so the assertions
 * see its effects. notify overlays changes on a complete template notification, and printed
 * captures what the host writes to standard output for launcher and activity output.
 */
package com.elsarix.extension.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.elsarix.extension.notifications.notifications.Notifications;
import com.elsarix.extension.notifications.notifications.receivers.NotificationReceiver;
import com.elsarix.extension.notifications.notifications.state.PersistentState;
import com.elsarix.host.ExampleHost;
import com.elsarix.host.NotificationsDevice;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class NotificationsExtensionTest
{
    /**
     * The setup defines one category, reply, with the action yes, plus a chats group and a main
     * channel with importance 4 and the sound chime; several tests rely on these names.
     */
    private static final String SETUP = "setup {\"enableNotificationsWhenActive\":true,"
            + "\"categories\":[{\"identifier\":\"reply\",\"actions\":[{\"identifier\":\"yes\",\"icon\":\"\",\"title\":\"Yes\","
            + "\"destructive\":false,\"willLaunchApplication\":true,\"shouldCancelOnAction\":true}]}],"
            + "\"channelGroups\":[{\"id\":\"chats\",\"name\":\"Chats\"}],"
            + "\"channels\":[{\"id\":\"main\",\"name\":\"Main\",\"description\":\"Messages\",\"groupId\":\"chats\",\"importance\":4,"
            + "\"enableBadge\":true,\"enableLights\":false,\"enableVibration\":true,\"sound\":\"chime\"}]}";

    /**
     * Every notification property is present, since a notification lacking them is rejected, as
     * errorsAndTheFlag shows; tests change only the fields they need.
     */
    private static final String NOTIFICATION = "{\"id\":1,\"delay\":0,\"repeatInterval\":0,\"icon\":\"\",\"alert\":\"\","
            + "\"title\":\"Hello\",\"body\":\"World\",\"colour\":\"\",\"largeIcon\":\"\",\"sound\":\"\",\"vibrate\":false,"
            + "\"lights\":false,\"ongoing\":false,\"priority\":0,\"count\":-1,\"payload\":\"p1\",\"channelId\":\"\","
            + "\"backgroundImage\":\"\",\"backgroundImageTextColour\":\"\",\"groupKey\":\"\",\"groupIcon\":\"\","
            + "\"groupTitle\":\"\",\"groupSummary\":\"\",\"style\":{\"type\":\"\",\"text\":\"\",\"image\":\"\",\"lines\":[]},"
            + "\"category\":\"\"}";

    private ExampleHost host;
    private NotificationManager notificationManager;
    private ShadowNotificationManager shade;
    private ShadowAlarmManager alarms;

    @Before
    public void start() throws Exception
    {
        // The reset happens before the host exists, so the new context cannot pick up the previous
        // test's singletons.
        freshProcess();
        host = new ExampleHost( NotificationsExtension.class.getName() );
        notificationManager = host.activity.getSystemService( NotificationManager.class );
        shade = shadowOf( notificationManager );
        alarms = shadowOf( host.activity.getSystemService( AlarmManager.class ) );
    }

    /**
     * The state a new process starts with: the singletons empty, the receiver's actions not yet
     * qualified, no file provider paths read (they name the last test's folders).
     */
    private static void freshProcess()
    {
        ((Map<?, ?>) ReflectionHelpers.getStaticField( FileProvider.class, "sCache" )).clear();
        // Only the fields are nulled; the instance returned by Notifications.instance() stays the
        // same object.
        for (String field : new String[]{ "_context", "_extContext", "_store" })
        {
            ReflectionHelpers.setField( Notifications.instance(), field, null );
        }
        ReflectionHelpers.setStaticField( PersistentState.class, "_instance", null );
        for (String action : new String[]{ "SELECTED", "DELETED", "ACTION", "DELAYED" })
        {
            // Each action constant is set back to its bare name, NOTIFICATION_ followed by the
            // suffix.
            ReflectionHelpers.setStaticField( NotificationReceiver.class, "NOTIFICATION_" + action, "NOTIFICATION_" + action );
        }
    }

    /** Runs a line as the example does, then lets the background work finish. */
    private String run( String line ) throws Exception
    {
        String out = host.run( line );
        // Without settling, alarms, shade updates and events from background work could arrive
        // after the assertions run.
        NotificationsDevice.settle();
        return out;
    }

    private String notify( String changes ) throws Exception
    {
        JSONObject notification = new JSONObject( NOTIFICATION );
        JSONObject change = new JSONObject( changes );
        // Each top-level key replaces the template's value whole, so a nested style object must be
        // given in full.
        for (Iterator<String> keys = change.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            notification.put( key, change.get( key ) );
        }
        return run( "notify " + notification );
    }

    /** What the example prints for these lines. */
    private String printed( String... lines ) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The stream flushes on each println, so the buffer holds everything printed once the
        // lines have run.
        System.setOut( new PrintStream( printed, true ) );
        try
        {
            for (String line : lines) run( line );
        }
        finally
        {
            // Standard output is restored in finally so that a failing line does not leave later
            // tests printing into the buffer.
            System.setOut( out );
        }
        return printed.toString();
    }

    private Notification shown( int id )
    {
        // Single notifications are looked up under the single tag, and group summaries under
        // NOTIF_TAG_GROUP.
        return shade.getNotification( Notifications.NOTIF_TAG_SINGLE, id );
    }

    private String lastEvent()
    {
        // This throws when no event has arrived yet.
        return host.events.get( host.events.size() - 1 );
    }


    @Test
    public void extensionInfo() throws Exception
    {
        assertEquals( "true", run( "isSupported" ) );
        assertEquals( "\"3.6\"", run( "version" ) );
        assertEquals( "\"Android\"", run( "implementation" ) );
    }

    @Test
    public void setupCreatesChannelsAndKeepsCategories() throws Exception
    {
        assertEquals( "true", run( SETUP ) );
        NotificationChannel channel = notificationManager.getNotificationChannel( "main" );
        assertEquals( "Messages", channel.getDescription() );
        assertEquals( "chats", channel.getGroup() );
        // The importance 4 given in SETUP corresponds to IMPORTANCE_HIGH.
        assertEquals( NotificationManager.IMPORTANCE_HIGH, channel.getImportance() );
        assertTrue( channel.shouldVibrate() );
        assertFalse( channel.shouldShowLights() );
        assertEquals( "Chats", notificationManager.getNotificationChannelGroup( "chats" ).getName() );
        // The sound is the application's asset chime.mp3, served by the extension's file provider.
        assertEquals( "content://com.elsarix.extension.notifications.notifications.fileprovider/assets/chime.mp3",
                String.valueOf( channel.getSound() ) );

        // The category's actions are kept for later notifications.
        notify( "{\"category\":\"reply\"}" );
        assertEquals( "Yes", shown( 1 ).actions[0].title.toString() );

        // Without channels nothing is set up.
        assertEquals( "false", run( "setup {\"enableNotificationsWhenActive\":true,\"categories\":[],\"channelGroups\":[],\"channels\":[]}" ) );
    }

    @Test
    public void showWhileActiveIsKept() throws Exception
    {
        // With enableNotificationsWhenActive false, a notification posted in the foreground is
        // only reported.
        run( SETUP.replace( "\"enableNotificationsWhenActive\":true", "\"enableNotificationsWhenActive\":false" ) );
        notify( "{}" );
        // While the application is active the notification isn't shown, but it is still reported.
        assertNull( shown( 1 ) );
        assertEquals( "notification:notification", lastEvent().split( " " )[0] );
        // After @stop the application is no longer active, so the next notification is posted to
        // the shade.
        run( "@stop" );
        notify( "{\"id\":2}" );
        assertNotNull( shown( 2 ) );
    }

    @Test
    public void authorisation() throws Exception
    {
        assertEquals( "\"authorised\"", run( "authorisationStatus" ) );
        assertEquals( "true", run( "hasAuthorisation" ) );
        assertEquals( "true", run( "requestAuthorisation" ) );
        ((NotificationsContext) host.context).v = false;
        assertEquals( "\"\"", run( "authorisationStatus" ) );
        assertEquals( "false", run( "hasAuthorisation" ) );
    }

    @Test
    public void deviceSettings() throws Exception
    {
        // Opening device settings is reported as unavailable in this environment.
        assertEquals( "false", run( "canOpenDeviceSettings" ) );
        assertEquals( "false", run( "openDeviceSettings" ) );
    }

    @Test
    public void registration() throws Exception
    {
        // These calls return null and dispatch no events.
        assertEquals( "null", run( "register" ) );
        assertEquals( "null", run( "unregister" ) );
        assertEquals( "null", run( "applicationActivate" ) );
        assertTrue( host.events.isEmpty() );
    }

    @Test
    public void notifiesNowWithGroupSummary() throws Exception
    {
        run( SETUP );
        // The group title is a format string whose %d receives the number of members.
        notify( "{\"groupKey\":\"chat\",\"groupTitle\":\"%d messages\"}" );
        assertEquals( "Hello", shown( 1 ).extras.getCharSequence( Notification.EXTRA_TITLE ).toString() );
        assertEquals( "main", shown( 1 ).getChannelId() );
        assertEquals( "notification:notification", lastEvent().split( " " )[0] );
        JSONObject event = new JSONObject( lastEvent().split( " ", 2 )[1] );
        assertEquals( 1, event.getInt( "id" ) );
        assertEquals( "p1", event.getString( "payload" ) );
        assertEquals( "foreground", event.getString( "applicationState" ) );
        // One member has no summary; two have.
        assertEquals( 1, shade.size() );

        notify( "{\"id\":2,\"title\":\"Again\",\"groupKey\":\"chat\",\"groupTitle\":\"%d messages\"}" );
        // The summary's id is the group key's hash code.
        Notification summary = shade.getNotification( Notifications.NOTIF_TAG_GROUP, "chat".hashCode() );
        assertEquals( "2 messages", summary.extras.getString( Notification.EXTRA_TITLE ) );
        assertTrue( (summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0 );
        // Three entries: two members and one summary.
        assertEquals( 3, shade.size() );
        // The member left alone is posted again, quietly.
        run( "cancel 2" );
        assertTrue( (shown( 1 ).flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0 );
    }

    @Test
    public void notifiesRepeatingAndAfterDelay() throws Exception
    {
        run( SETUP );
        // A repeating notification is shown and reported at once, then at each interval.
        notify( "{\"repeatInterval\":1,\"payload\":\"again\"}" );
        assertNotNull( shown( 1 ) );
        assertEquals( 1, host.events.size() );
        // A repeatInterval of 1 gives an alarm interval of 1000 ms.
        assertEquals( 1000, alarms.peekNextScheduledAlarm().interval );
        run( "@alarm" );
        run( "@alarm" );
        // The first showing plus two alarms gives three events.
        assertEquals( 3, host.events.size() );
        assertTrue( lastEvent().contains( "\"payload\":\"again\"" ) );
        run( "cancel 1" );

        // A delayed notification is neither shown nor reported until its alarm fires.
        notify( "{\"id\":2,\"delay\":2}" );
        assertNull( shown( 2 ) );
        assertEquals( 3, host.events.size() );
        // The repeating alarm was cancelled, so only the delay alarm remains.
        assertEquals( 1, alarms.getScheduledAlarms().size() );
        assertEquals( AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.peekNextScheduledAlarm().type );
        run( "@alarm" );
        assertNotNull( shown( 2 ) );
        assertTrue( lastEvent().startsWith( "notification:notification {\"id\":2," ) );
        // A one-off delayed alarm is removed once it has fired.
        assertTrue( alarms.getScheduledAlarms().isEmpty() );
    }

    @Test
    public void buildsStyles() throws Exception
    {
        run( SETUP );
        // A text style becomes big text in the extras.
        notify( "{\"id\":1,\"style\":{\"type\":\"text\",\"text\":\"All of it\",\"image\":\"\",\"lines\":[]}}" );
        assertEquals( "All of it", shown( 1 ).extras.getCharSequence( Notification.EXTRA_BIG_TEXT ).toString() );

        // An inbox style keeps one entry per line.
        notify( "{\"id\":2,\"style\":{\"type\":\"inbox\",\"text\":\"2 lines\",\"image\":\"\",\"lines\":[\"one\",\"two\"]}}" );
        assertEquals( 2, shown( 2 ).extras.getCharSequenceArray( Notification.EXTRA_TEXT_LINES ).length );

        // The image is the application's asset, used both as the big picture and as the large
        // icon.
        notify( "{\"id\":3,\"largeIcon\":\"picture.png\",\"style\":{\"type\":\"image\",\"text\":\"\",\"image\":\"picture.png\",\"lines\":[]}}" );
        assertNotNull( shown( 3 ).extras.get( Notification.EXTRA_PICTURE ) );
        assertNotNull( shown( 3 ).getLargeIcon() );

        notify( "{\"id\":4,\"backgroundImage\":\"picture.png\",\"backgroundImageTextColour\":\"#FFFFFFFF\"}" );
        // A background image switches the content to the extension's own layout; notifications
        // without one keep no custom view, as id 1 shows.
        assertEquals( R.layout.elsarix_notifications_bgimage_layout, shown( 4 ).contentView.getLayoutId() );
        assertNull( shown( 1 ).contentView );
    }

    @Test
    public void cancelsNotificationsAndAlarms() throws Exception
    {
        run( SETUP );
        notify( "{}" );
        // Ids 2 and 3 are delayed, so each schedules an alarm and id 1 is shown at once.
        notify( "{\"id\":2,\"delay\":60}" );
        notify( "{\"id\":3,\"delay\":60}" );
        assertEquals( 2, alarms.getScheduledAlarms().size() );

        // In a new process, before anything was shown.
        freshProcess();
        // A new host after freshProcess stands in for a restarted process; cancel must still find
        // the earlier alarm for id 2.
        host = new ExampleHost( NotificationsExtension.class.getName() );
        run( "cancel 2" );
        assertEquals( 1, alarms.getScheduledAlarms().size() );
        run( "cancel 1" );
        assertNull( shown( 1 ) );

        notify( "{\"id\":4}" );
        // cancelAll clears both the shade and every pending alarm.
        run( "cancelAll" );
        assertEquals( 0, shade.size() );
        assertTrue( alarms.getScheduledAlarms().isEmpty() );
    }

    @Test
    public void badgeReachesTheLauncher() throws Exception
    {
        run( SETUP );
        // @launcher sets up the host's launcher output, and the badge number is then printed as
        // badge 4.
        assertEquals( "badge 4\n", printed( "@launcher", "setBadgeNumber 4" ) );
        // A notification's count reaches the launcher as its badge.
        assertTrue( printed( "notify " + new JSONObject( NOTIFICATION ).put( "count", 2 ) ).contains( "badge 2\n" ) );
    }

    @Test
    public void tapsActionsAndDismissals() throws Exception
    {
        run( SETUP );
        // Id 1 carries the reply category, and so has the Yes action.
        notify( "{\"category\":\"reply\",\"groupKey\":\"chat\",\"groupTitle\":\"%d new\"}" );
        notify( "{\"id\":2,\"payload\":\"p2\",\"groupKey\":\"chat\",\"groupTitle\":\"%d new\"}" );
        notify( "{\"id\":3,\"payload\":\"p3\",\"groupKey\":\"chat\",\"groupTitle\":\"%d new\"}" );

        String opens = "opens com.elsarix.extension.notifications.AppEntry\n";
        // A tap opens the application's entry activity and reports the selection with startup
        // false.
        assertTrue( printed( "@tap 3" ).contains( opens ) );
        JSONObject selected = new JSONObject( lastEvent().split( " ", 2 )[1] );
        assertEquals( "notification:notification:selected", lastEvent().split( " " )[0] );
        assertEquals( 3, selected.getInt( "id" ) );
        assertFalse( selected.getBoolean( "startup" ) );
        // The tapped member left the group, so the summary now counts 2.
        assertEquals( "2 new", shade.getNotification( Notifications.NOTIF_TAG_GROUP, "chat".hashCode() )
                .extras.getString( Notification.EXTRA_TITLE ) );

        // The action is found by its title, but the event reports its identifier, yes.
        assertTrue( printed( "@action 1 Yes" ).contains( opens ) );
        assertEquals( "notification:action", lastEvent().split( " " )[0] );
        assertEquals( "yes", new JSONObject( lastEvent().split( " ", 2 )[1] ).getString( "identifier" ) );
        // The reply action has shouldCancelOnAction set, so the notification goes away.
        assertNull( shown( 1 ) );

        int events = host.events.size();
        run( "@dismiss 2" );
        // A dismissal sends no event, yet it removes the notification from the store; by now ids
        // 1, 2 and 3 are all gone.
        assertEquals( events, host.events.size() );
        assertTrue( Notifications.instance().store().getAll().isEmpty() );

        notify( "{\"id\":4,\"payload\":\"p4\",\"groupKey\":\"news\"}" );
        notify( "{\"id\":5,\"payload\":\"p5\",\"groupKey\":\"news\"}" );
        run( "@tap news" );
        assertEquals( "notification:group:selected", lastEvent().split( " " )[0] );
        // Tapping a group reports the payloads of its members in the order they were posted.
        assertEquals( "[\"p4\",\"p5\"]", new JSONObject( lastEvent().split( " ", 2 )[1] ).getJSONArray( "payloads" ).toString() );
    }

    @Test
    public void queuesEventsWithoutContext() throws Exception
    {
        run( SETUP );
        notify( "{}" );
        run( "@stop" );
        // The process ends; the notification stays in the shade and is tapped.
        ReflectionHelpers.setField( Notifications.instance(), "_extContext", null );
        run( "@tap 1" );
        // The tap is not delivered; the only event so far is the earlier notify.
        assertEquals( 1, host.events.size() );

        freshProcess();
        host = new ExampleHost( NotificationsExtension.class.getName() );
        run( "@intent" );
        // The tap kept from the last process is delivered here, with the background state and
        // startup set.
        run( "checkStartupData" );
        assertEquals( "notification:notification:selected", lastEvent().split( " " )[0] );
        JSONObject selected = new JSONObject( lastEvent().split( " ", 2 )[1] );
        assertEquals( "background", selected.getString( "applicationState" ) );
        assertTrue( selected.getBoolean( "startup" ) );
        // Sent once only.
        run( "checkStartupData" );
        // A second check finds nothing left to send.
        assertEquals( 1, host.events.size() );
    }

    @Test
    public void startupDataAndLifecycle() throws Exception
    {
        run( SETUP );
        // The id arrives as a string extra and is reported as the number 7.
        run( "@intent {\"notification_id\":\"7\",\"notification_payload\":\"opened\"}" );
        run( "checkStartupData" );
        JSONObject selected = new JSONObject( lastEvent().split( " ", 2 )[1] );
        assertEquals( 7, selected.getInt( "id" ) );
        assertEquals( "opened", selected.getString( "payload" ) );
        assertTrue( selected.getBoolean( "startup" ) );

        run( "@stop" );
        notify( "{}" );
        // While stopped, notifications report the background state.
        assertTrue( lastEvent().contains( "\"applicationState\":\"background\"" ) );
        run( "@start" );
        run( "@tap 1" );
        // After @start, a tap reports the foreground state.
        assertTrue( lastEvent().contains( "\"applicationState\":\"foreground\"" ) );
    }

    @Test
    public void bootSchedulesAlarmsAgain() throws Exception
    {
        run( SETUP );
        notify( "{\"delay\":60}" );
        notify( "{\"id\":2,\"delay\":120,\"repeatInterval\":3}" );
        // Boot schedules an alarm again for each of the two stored notifications.
        run( "@boot" );
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals( 2, scheduled.size() );
        // A repeatInterval of 3 gives an interval of 60 * 60 * 1000 = 3600000 ms.
        assertTrue( scheduled.stream().anyMatch( alarm -> alarm.interval == 60 * 60 * 1000 ) );
    }

    @Test
    public void errorsAndTheFlag() throws Exception
    {
        // A notification without its properties is reported and not shown.
        run( "notify {\"id\":1}" );
        assertTrue( lastEvent().startsWith( "extension:error " ) );
        assertEquals( 0, shade.size() );

        ((NotificationsContext) host.context).v = false;
        notify( "{}" );
        assertEquals( "false", run( SETUP ) );
        assertEquals( 0, shade.size() );
        assertTrue( notificationManager.getNotificationChannels().isEmpty() );
    }
}
