/*
 * Defines the event codes dispatched for notifications and builds the JSON strings sent as their
 * data. The shorter formatForEvent overloads delegate to the full one, passing a null identifier
 * and a -1 timestamp. The full version reads these as "leave out the identifier" and "use the
 * current time". Each formatter returns "{}" instead of throwing when building the JSON fails.
 */
package com.elsarix.extension.notifications.events;

import com.elsarix.extension.notifications.notifications.data.NotificationData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Events from the ANE relating to notifications
 *
 */
public class NotificationEvent
{
	public static String NOTIFICATION					= "notification:notification";
		
	public static String NOTIFICATION_SELECTED			= "notification:notification:selected";
	
	public static String GROUP_SELECTED 				= "notification:group:selected";	
	
	// notification action selected
	public static String ACTION							= "notification:action";
	
	public static String ERROR							= "notification:error";
	
	
	
	/**
	 * Formats the notification for the various the events
	 */
	public static String formatForEvent( String notificationID, String payload, String applicationState, boolean startup )
	{
		return formatForEvent( notificationID, payload, applicationState, startup, null );
	}
	
	
	public static String formatForEvent( String notificationID, String payload, 
											String applicationState, 
											boolean startup, String identifier )
	{
		return formatForEvent( notificationID, payload, applicationState, startup, identifier, -1 );
	}
	
	
	public static String formatForEvent( String notificationID, String payload, 
			String applicationState, boolean startup, String identifier, long timestamp )
	{
		try 
		{
			JSONObject obj = new JSONObject();
			try
			{
				// A notificationID that is not a decimal integer only prints a stack trace. The
				// object is still built, just without an "id" key.
				obj.put( "id", Integer.parseInt( notificationID ) );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			obj.put( "payload", 			payload );
			obj.put( "applicationState",   	applicationState );
			obj.put( "startup", 			startup );
			
			if (identifier != null)
			{
				obj.put( "identifier",		identifier );				
			}
			
			// -1 is the sentinel from the shorter overloads. A passed 5000 is stored as 5000,
			// while -1 becomes System.currentTimeMillis() at the moment of formatting.
			if (timestamp == -1)
			{
				obj.put( "timestamp", System.currentTimeMillis() );	
			}
			else
			{
				obj.put( "timestamp", timestamp );	
			}
				
			return obj.toString();
		}
		catch (Exception e)
		{
		}
		return "{}";
	}
	
	
	public static String formatForGroupSelectedEvent( final String groupKey, ArrayList<NotificationData> notificationArrayList, 
			String applicationState, boolean startup )
	{
		try 
		{
			JSONObject obj = new JSONObject();			
			obj.put( "groupKey", groupKey );
			obj.put( "applicationState",   	applicationState );
			obj.put( "startup", 			startup );
			
			JSONArray payloadArray = new JSONArray();
			// Only each notification's payload is collected, in list order, into "payloads". A
			// null list throws here, and the method then falls back to "{}".
			for( NotificationData n : notificationArrayList )
			{
				payloadArray.put( n.payload );
			}
			obj.put("payloads", payloadArray) ;				
			
			return obj.toString();
		}
		catch (Exception e)
		{
		}
		return "{}";
	}
	
	
	
	
	/**
	 * Formats the error message into the format for the event
	 */
	public static String formatErrorForEvent( int errorCode, String errorMessage )
	{
		try
		{
			JSONObject obj = new JSONObject();
			obj.put( "error", 		errorMessage );
			obj.put( "errorCode",	errorCode );
			return obj.toString();
		}
		catch (Exception e)
		{
		}
		return "{}";
	}
}
