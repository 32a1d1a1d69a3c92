/*
 * Connects extension calls to the Android notification system. setup registers channel groups and
 * channels on Android O and later, then stores the service options. notify hands each notification
 * to a background task, and cancel clears both the stored and the alarm entry for an id. State is
 * shared through the Notifications singleton and PersistentState: lifecycle callbacks keep an
 * application-active flag up to date there, and each resume re-checks the activity's intent.
 */
package com.elsarix.extension.notifications;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.notifications.channels.Channel;
import com.elsarix.extension.notifications.channels.ChannelGroup;
import com.elsarix.extension.notifications.notifications.NotificationGenerate;
import com.elsarix.extension.notifications.notifications.NotificationTask;
import com.elsarix.extension.notifications.notifications.Notifications;
import com.elsarix.extension.notifications.notifications.data.NotificationData;
import com.elsarix.extension.notifications.notifications.receivers.NotificationReceiver;
import com.elsarix.extension.notifications.notifications.state.PersistentState;
import com.elsarix.extension.notifications.service.Service;
import com.elsarix.extension.notifications.utils.Errors;
import com.elsarix.extension.notifications.utils.Logger;

public class NotificationsController extends ActivityStateListener
{
	private static final String TAG = NotificationsController.class.getSimpleName();
	
	
	/**
	 * The singleton receives the context before anything else, so later store and cancel calls
	 * have it. The active flag is set to true at once because the controller is created while the
	 * app is running.
	 */
	public NotificationsController( IExtensionContext extensionContext )
	{
		_extContext = extensionContext;
		Notifications.instance().setExtensionContext( _extContext );
		
		PersistentState.getState( _extContext.getActivity() ).putBoolean( "__dtn_ps_application_state", true );
	}
	
	/**
	 * Holds nothing that needs releasing; only the context reference is kept.
	 */
	public void dispose()
	{
	}
	
	
	
	/**
	 * On O and later, an empty channel list returns false and skips the persistence below. Before
	 * O, channels and groups are ignored and the method always returns true. Groups are created
	 * before channels so setGroup can name an existing group. Each group and channel has its own
	 * try block, so one failure is reported through Errors and the loop goes on. If the
	 * NotificationManager is null, nothing is registered, yet the options are still stored and
	 * true is returned.
	 */
	public boolean setup( Service service )
	{
		Logger.d( TAG, "setup( [%s] )", (service.enableNotificationsWhenActive ? "true" : "false") );
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			if (service.channels.size() > 0)
			{
                NotificationManager nm = (NotificationManager) _extContext.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null)
                {
                    for (ChannelGroup channelGroup : service.channelGroups)
                    {
                        try
                        {
                            nm.createNotificationChannelGroup( new NotificationChannelGroup( channelGroup.id, channelGroup.name ) );
                        }
                        catch (Exception e)
                        {
                            Errors.handleException( e );
                        }
                    }

                    for (Channel channel : service.channels)
                    {
                        try
                        {
                            Context ctx = _extContext.getActivity();
                            // The importance value goes to Android unchanged.
                            NotificationChannel ch = new NotificationChannel( channel.id, channel.name, channel.importance );

                            // An empty group id or description leaves the channel default. A null
                            // one throws inside the try, so that channel is not created.
                            if (channel.groupId.length() > 0)
                            {
                                ch.setGroup( channel.groupId );
                            }
                            if (channel.description.length() > 0)
                            {
                                ch.setDescription( channel.description );
                            }
                            ch.setShowBadge( channel.enableBadge );

                            ch.enableLights( channel.enableLights );
                            ch.enableVibration( channel.enableVibration );

                            // An empty sound keeps the channel's default sound. A sound that
                            // cannot be resolved is logged, and the channel is still created
                            // without it.
                            if (channel.sound.length() > 0)
                            {
                                Uri soundUri = NotificationGenerate.getUriForSound( ctx, channel.sound );
                                if (soundUri != null)
                                {
                                    Logger.d( TAG, "Applying channel sound: %s", soundUri.toString() );

                                    // The notification usage and sonification content type mark
                                    // the sound as a notification tone for the audio system.
                                    AudioAttributes att = new AudioAttributes.Builder()
                                            .setUsage( AudioAttributes.USAGE_NOTIFICATION )
                                            .setContentType( AudioAttributes.CONTENT_TYPE_SONIFICATION )
                                            .build();

                                    ch.setSound( soundUri, att );

                                }
                                else
                                {
                                    Logger.d( TAG, "ERROR:: Sound not found [%s]", channel.sound );
                                }
                            }

                            nm.createNotificationChannel( ch );
                        }
                        catch (Exception e)
                        {
                            Errors.handleException( e );
                        }
                    }
                }
			}
			else
			{
				// need at least 1 channel to be registered
				return false;
			}
		}

		// These options are stored on every Android version and every time setup runs, so the last
		// setup call wins.
		PersistentState.getState( _extContext.getActivity() ).putBoolean( "__dtn_ps_service_notify_when_active", service.enableNotificationsWhenActive );
		PersistentState.getState( _extContext.getActivity() ).putString( "__dtn_ps_service_categories", Service.categoriesToString( service.categories ) );
		
		return true;
	}



	/**
	 * The flag is set before the intent check, so handling that runs during the check sees the app
	 * as active.
	 */
	public void onResume()
	{
		PersistentState.getState( _extContext.getActivity() ).putBoolean( "__dtn_ps_application_state", true );
		checkStartupData();
	}
	
	/**
	 * Paired with onResume; while paused the stored flag reads false.
	 */
	public void onPause()
	{
		PersistentState.getState( _extContext.getActivity() ).putBoolean( "__dtn_ps_application_state", false );
	}

	/**
	 * These authorisation and settings methods return fixed values without querying the system.
	 */
	public String authorisationStatus()
	{
		Logger.d( TAG, "authorisationStatus()" );
		return "authorised";
	}

	public boolean hasAuthorisation()
	{
		Logger.d( TAG, "hasAuthorisation()" );
		return true;	
	}

	public boolean requestAuthorisation()
	{
		Logger.d( TAG, "requestAuthorisation()" );
		return true;
	}

	public boolean canOpenDeviceSettings()
	{
		Logger.d( TAG, "canOpenDeviceSettings()" );
		return false;
	}
	public boolean openDeviceSettings()
	{
		Logger.d( TAG, "openDeviceSettings()" );
		return false;
	}
	
	public void register()
	{
		Logger.d( TAG, "register()" );
	}
	
	
	public void unregister()
	{
		Logger.d( TAG, "unregister()" );
	}

	
	/**
	 * Passes the activity's current intent to the receiver. That intent can be the one that
	 * launched or last reopened the app.
	 */
	public void checkStartupData()
	{
		Logger.d( TAG, "checkStartupData()" );
		
        Intent intent = _extContext.getActivity().getIntent();
        NotificationReceiver.handleIntent( _extContext.getActivity(), intent );
	}
		
	
	/**
	 * The task gets the application context rather than the activity, so it does not hold the
	 * activity.
	 */
	public void notify( NotificationData notification )
	{
        Logger.d(TAG, "notify( %s )", Integer.toString( notification.id) );

        new NotificationTask( _extContext.getActivity().getApplicationContext(), notification ).execute();
    }
	
	
	/**
	 * An id is looked up both as a stored notification and as an alarm, and each one found is
	 * cancelled. An unknown id does nothing.
	 */
	public void cancel( int id )
	{
		Logger.d(TAG, "cancel( %d )", id );
		
        NotificationData notification = Notifications.instance().store().get( id );
        if (notification != null)
        {
            Notifications.instance().cancelNotification(notification);
        }
        
        notification = Notifications.instance().store().getAlarm( id );
        if (notification != null)
        {
            Notifications.instance().cancelNotification(notification);
        }
	}

	public void cancelAll()
	{
		Logger.d(TAG, "cancelAll()" );

        Notifications.instance().cancelAllNotifications();
	}


	
	/**
	 * Supplies the activity used for system services and persistent state.
	 */
	private IExtensionContext	_extContext;
	
}
