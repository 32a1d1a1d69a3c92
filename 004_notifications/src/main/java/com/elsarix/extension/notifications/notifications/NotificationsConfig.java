/*
 * Constants and pass-through formatters shared by the notification code: the intent data scheme,
 * the dispatch switch, event names, and the keys under which lists and flags are stored. The
 * formatForEvent overloads add no logic and hand their arguments straight to NotificationEvent, so
 * the event string format is defined there.
 */
package com.elsarix.extension.notifications.notifications;

import com.elsarix.extension.notifications.events.NotificationEvent;
import com.elsarix.extension.notifications.notifications.data.NotificationData;

import java.util.ArrayList;

public class NotificationsConfig
{
    
    
    public   static final String        NOTIFICATION_DATASCHEME     = "dtn";
    
    
    /**
     * When true, Notifications.processNotification dispatches a current notification's event
     * immediately whenever an extension context is attached, instead of queuing it in the store.
     */
    public   static final boolean       DISPATCH_ON_PROCESS         = true;
    
    
    
    /**
     * These alias NotificationEvent's names, so renaming an event there changes what is dispatched
     * here.
     */
    public  static final String EVENT_NOTIFICATION          = NotificationEvent.NOTIFICATION;
    public  static final String EVENT_NOTIFICATION_SELECTED = NotificationEvent.NOTIFICATION_SELECTED;
    public  static final String EVENT_ACTION                = NotificationEvent.ACTION;
    public  static final String EVENT_GROUP_SELECTED        = NotificationEvent.GROUP_SELECTED;
    
    
    
    
    /**
     * Key names for the stored notification list, scheduled alarms and queued dispatch events.
     */
    public  static final String KEY_NOTIFICATIONDATALIST    = "__dtn_notificationdata_list";
    public  static final String KEY_NOTIFICATIONDATAALARMS  = "__dtn_notificationdata_alarms";
    public  static final String KEY_NOTIFICATIONDISPATCHLIST= "__dtn_notificationdispatch_list";
    
    public  static final String SENT_TOKEN_TO_SERVER        = "__dtn_sentTokenToServer";
    
    
    
    public  static final String TOKEN                       = "__dtn_ps_token";                     //  String the token issued to the device from the service
    
    public  static final String SERVICE_TOKEN               = "__dtn_ps_service_token";             //  String the token issued to the store
    public  static final String APPLICATION_ACTIVE          = "__dtn_ps_application_state";         //  Boolean determines if the application is active
    public  static final String SERVICE_TYPE                = "__dtn_ps_service_type";              //  String the type of notification service registered
    public  static final String SERVICE_ID                  = "__dtn_ps_service_id";                //  String global identifier for notifications
    public  static final String SERVICE_KEY                 = "__dtn_ps_service_key";               //  String value identifier for notifications (devKey, apiKey, appName, etc)
    public  static final String SERVICE_NOTIFY_WHEN_ACTIVE  = "__dtn_ps_service_notify_when_active";//  Boolean determines if we show notifications when active
    public  static final String SERVICE_CATEGORIES          = "__dtn_ps_service_categories";        //  String comma seperated list of categories to subscribe to
    
    
    
    /**
     * Overloads differ only in the extra identifier and timestamp arguments; each one passes its
     * arguments unchanged to the matching NotificationEvent method.
     */
    public static String formatForEvent( String id, String payload, String applicationState, boolean startup )
    {
        return NotificationEvent.formatForEvent( id, payload, applicationState, startup );
    }
    
    public static String formatForEvent( String id, String payload, String applicationState, boolean startup, String identifier )
    {
        return NotificationEvent.formatForEvent( id, payload, applicationState, startup, identifier );
    }

    public static String formatForEvent( String id, String payload, String applicationState, boolean startup, String identifier, long timestamp)
    {
        return NotificationEvent.formatForEvent(id, payload, applicationState, startup, identifier, timestamp);
    }
    
    /**
     * Builds the event for a selected group from its key and member list.
     */
    public static String formatForGroupSelectedEvent( String groupKey, ArrayList<NotificationData> notifications, String applicationState, boolean startup )
    {
        return NotificationEvent.formatForGroupSelectedEvent( groupKey, notifications, applicationState, startup );
    }
    
}
