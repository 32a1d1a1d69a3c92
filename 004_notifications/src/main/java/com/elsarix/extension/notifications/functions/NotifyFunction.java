package com.elsarix.extension.notifications.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.notifications.NotificationsContext;
import com.elsarix.extension.notifications.actions.Action;
import com.elsarix.extension.notifications.actions.Category;
import com.elsarix.extension.notifications.notifications.data.NotificationActionData;
import com.elsarix.extension.notifications.notifications.data.NotificationData;
import com.elsarix.extension.notifications.notifications.state.PersistentState;
import com.elsarix.extension.notifications.service.Service;
import com.elsarix.extension.notifications.utils.Errors;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Converts the notification object passed as the first argument into a NotificationData and hands
 * it to the controller's notify, but only when ctx.v is true. Fields are read one by one from the
 * object. Any exception while reading them aborts the call before notify and is reported through
 * Errors.handleException. Actions are not taken from the argument: they are copied from the
 * category definitions read back from PersistentState and matched by the notification's category
 * identifier. The function always returns null.
 */
public class NotifyFunction implements FREFunction 
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			NotificationsContext ctx = ((NotificationsContext)context);
			if (ctx.v)
			{
				NotificationData		notification = new NotificationData();
				
				notification.id        						= args[0].getProperty( "id" ).getAsInt();				
				TimeZone timeZone                               = TimeZone.getDefault();
				Calendar cal                                    = Calendar.getInstance( timeZone );
				// The delay is in seconds and is turned into an absolute fire time. With a delay
				// of 30, the timestamp is the current time in milliseconds plus 30000.
				cal.add( Calendar.SECOND, args[0].getProperty( "delay" ).getAsInt() );
				notification.timestamp							= cal.getTimeInMillis();

				notification.repeatInterval						= args[0].getProperty( "repeatInterval" ).getAsInt();
				
				notification.icon	        					= args[0].getProperty( "icon" ).getAsString();
				notification.alert	        					= args[0].getProperty( "alert" ).getAsString();
				notification.title								= args[0].getProperty( "title" ).getAsString();
				notification.body								= args[0].getProperty( "body" ).getAsString();
				notification.colour								= args[0].getProperty( "colour" ).getAsString();
				
				notification.largeIconName	     				= args[0].getProperty( "largeIcon" ).getAsString();
				
				notification.sound   	      					= args[0].getProperty( "sound" ).getAsString();
				// vibrate and lights are stored as the strings "true" or "false", not as booleans.
				notification.vibrate   	      					= (args[0].getProperty( "vibrate" ).getAsBool() ? "true" : "false");
				notification.lights   	      					= (args[0].getProperty( "lights" ).getAsBool() ? "true" : "false");
				
				notification.ongoing   	      					= args[0].getProperty( "ongoing" ).getAsBool();
				notification.priority   	      				= args[0].getProperty( "priority" ).getAsInt();
				notification.badge   	      					= args[0].getProperty( "count" ).getAsInt();

				notification.payload   	      					= args[0].getProperty( "payload" ).getAsString();

				//-----------------------------
				//
				//	Channel ID
				//
				notification.channelId   	      				= args[0].getProperty( "channelId" ).getAsString();
				
				//-----------------------------
				//
				//	STYLE STUFF
				//
				notification.backgroundImage   	      			= args[0].getProperty( "backgroundImage" ).getAsString();
				notification.backgroundImageTextColour   	    = args[0].getProperty( "backgroundImageTextColour" ).getAsString();

				notification.groupKey   	      				= args[0].getProperty( "groupKey" ).getAsString();
				notification.groupIcon   	      				= args[0].getProperty( "groupIcon" ).getAsString();
				notification.groupTitle   	      				= args[0].getProperty( "groupTitle" ).getAsString();
				notification.groupSummary   	      			= args[0].getProperty( "groupSummary" ).getAsString();

				// style must be an object carrying type, text, image and lines. It is fetched
				// again for each of these fields.
				notification.style.type							= args[0].getProperty( "style" ).getProperty( "type" ).getAsString();
				notification.style.text							= args[0].getProperty( "style" ).getProperty( "text" ).getAsString();
				notification.style.image						= args[0].getProperty( "style" ).getProperty( "image" ).getAsString();
				
				// lines must be an FREArray, or the cast throws. Each string is appended, in
				// order, to the style's line list.
				String[] lines	        						= FREUtils.GetObjectAsArrayOfStrings( (FREArray)args[0].getProperty( "style" ).getProperty( "lines" ) );
				for (String s : lines)
				{
					notification.style.lines.add(s);
				}
				
				//
				//	STYLE STUFF
				//
				//-----------------------------

				
				
			
				//------------------------------------------------
				//
				//	Categories
				//
				
				String category = args[0].getProperty( "category" ).getAsString();
				
				// The category definitions are a persisted string under the
				// __dtn_ps_service_categories key, read through the context's activity and parsed
				// by Service.categoriesFromString.
				String categoriesString = PersistentState.getState(context.getActivity()).getString( "__dtn_ps_service_categories" );								
				ArrayList<Category> categories = Service.categoriesFromString( categoriesString );
				// Only the first category whose identifier equals the notification's category adds
				// actions, because the break ends the search. If none matches, the notification
				// gets no actions.
				for (Category c : categories)
				{
					// fetch the category matching:
					if (c.identifier.equals( category ))
					{
						for (Action a : c.actions)
						{
							// Each Action is copied into a fresh NotificationActionData, keeping
							// the order the actions have in the category.
							NotificationActionData		notificationAction     = new NotificationActionData();
							notificationAction.identifier 	= a.identifier;
							notificationAction.icon 		= a.icon;
							notificationAction.title 		= a.title;
							notificationAction.willLaunchApplication= a.willLaunchApplication;
							notificationAction.shouldCancelOnAction = a.shouldCancelOnAction;
							
							notification.actions.add( notificationAction );
						}
						break;
					}
				}
				
				//
				//	Categories
				//
				//------------------------------------------------

				
				
				ctx.controller().notify( notification );				
			}
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return result;	
	}
	
	
}
