/*
 * Builds a Service from the options object in the first argument: the
 * enableNotificationsWhenActive flag, categories with their actions, channel groups and channels.
 * When ctx.v is true, the service is passed to the controller's setup and that boolean is
 * returned. Otherwise false is returned. An exception at any point abandons setup before the
 * controller is called, leaves the result null and is reported through Errors.handleException.
 */
package com.elsarix.extension.notifications.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.notifications.NotificationsContext;
import com.elsarix.extension.notifications.actions.Action;
import com.elsarix.extension.notifications.actions.Category;
import com.elsarix.extension.notifications.channels.Channel;
import com.elsarix.extension.notifications.channels.ChannelGroup;
import com.elsarix.extension.notifications.service.Service;
import com.elsarix.extension.notifications.utils.Errors;

public class SetupFunction implements FREFunction 
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			NotificationsContext ctx = ((NotificationsContext)context);
			boolean success = false;
			if (ctx.v)
			{
				//
				//	Create the service
				//
				Service service = new Service();
				
				service.enableNotificationsWhenActive     = args[0].getProperty( "enableNotificationsWhenActive" ).getAsBool();
				
				
				//
				//	Go through the categories
				//
				FREArray categoriesObject 		  		  = (FREArray) args[0].getProperty("categories");
				
				// categories, channelGroups and channels must each be an FREArray, or the cast
				// aborts setup. Each category object needs identifier and actions, and categories
				// are added in array order, so an empty array leaves service.categories empty.
				for (int i=0; i<categoriesObject.getLength(); i++)
				{
					FREObject categoryObject = categoriesObject.getObjectAt( i );
					
					Category category    = new Category();
					category.identifier	 = categoryObject.getProperty( "identifier" ).getAsString();
					
					FREArray actionsObject 			  = (FREArray) categoryObject.getProperty("actions");
					
					// Actions keep their array order within their category. The destructive flag
					// is read here along with the launch and cancel flags.
					for (int j=0; j<actionsObject.getLength(); j++)
					{
						FREObject actionObject = actionsObject.getObjectAt( j );
						Action action		   = new Action();
						
						action.identifier 				= actionObject.getProperty( "identifier" ).getAsString();
						action.icon 					= actionObject.getProperty( "icon" ).getAsString();
						action.title 					= actionObject.getProperty( "title" ).getAsString();
						action.destructive 				= actionObject.getProperty( "destructive" ).getAsBool();
						action.willLaunchApplication    = actionObject.getProperty( "willLaunchApplication" ).getAsBool();
						action.shouldCancelOnAction 	= actionObject.getProperty( "shouldCancelOnAction" ).getAsBool();

						category.actions.add( action );
					}
					
					service.categories.add( category );
				}
				
				//
				//	Go through the channel Groups
				//

				FREArray channelGroupsObject 		  	= (FREArray) args[0].getProperty("channelGroups");

				// Groups are copied as id and name only, in array order.
				for (int i=0; i<channelGroupsObject.getLength(); i++)
				{
					FREObject channelGroupObject = channelGroupsObject.getObjectAt( i );

					ChannelGroup channelGroup    = new ChannelGroup();
					channelGroup.id	 = channelGroupObject.getProperty( "id" ).getAsString();
					channelGroup.name = channelGroupObject.getProperty( "name" ).getAsString();
					service.channelGroups.add( channelGroup );
				}

				
				//
				//	Go through the channels
				//

				FREArray channelsObject 		  		  = (FREArray) args[0].getProperty("channels");

				// Every channel field is read from the passed object. So the true defaults in
				// Channel are always overwritten by the given enableBadge, enableLights and
				// enableVibration values.
				for (int i=0; i<channelsObject.getLength(); i++)
				{
					FREObject channelObject = channelsObject.getObjectAt( i );

					Channel channel    = new Channel();
					channel.id	 = channelObject.getProperty( "id" ).getAsString();
					channel.name = channelObject.getProperty( "name" ).getAsString();
					channel.description = channelObject.getProperty( "description" ).getAsString();
					channel.groupId = channelObject.getProperty( "groupId" ).getAsString();
					// importance is passed on as the raw integer the caller gave. No range check
					// happens here.
					channel.importance = channelObject.getProperty( "importance" ).getAsInt();
					channel.enableBadge= channelObject.getProperty( "enableBadge" ).getAsBool();
					channel.enableLights= channelObject.getProperty( "enableLights" ).getAsBool();
					channel.enableVibration= channelObject.getProperty( "enableVibration" ).getAsBool();
					channel.sound = channelObject.getProperty( "sound" ).getAsString();
					service.channels.add( channel );
				}

				
				//
				//	Call the controller...
				//
				success = ctx.controller().setup( service );
			}
			result =  FREObject.newObject( success );
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		return result;	
	}
	
	
}
