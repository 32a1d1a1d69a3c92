/*
 * Holds a notification service's configuration and turns action categories into a JSON array
 * string and back. categoriesToString writes each category as an object with an identifier and an
 * actions array, and categoriesFromString reads that shape back into Category and Action objects.
 * Neither method throws: both pass any exception to Errors.handleException and return what they
 * have.
 */
package com.elsarix.extension.notifications.service;

import com.elsarix.extension.notifications.actions.Action;
import com.elsarix.extension.notifications.actions.Category;
import com.elsarix.extension.notifications.channels.Channel;
import com.elsarix.extension.notifications.channels.ChannelGroup;
import com.elsarix.extension.notifications.utils.Errors;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Service
{

    public boolean                  enableNotificationsWhenActive   = false;

    public ArrayList<Category>      categories       = new ArrayList<Category>();
    public ArrayList<Channel>       channels         = new ArrayList<>();
    public ArrayList<ChannelGroup>  channelGroups    = new ArrayList<>();



    /**
     * Each category must have an identifier and an actions array. If one is missing, a
     * JSONException stops the whole parse, and only the categories before it are returned. For
     * example, with three categories where the second has no actions, the result holds just the
     * first. Unparseable input, including an empty string, gives an empty list.
     */
    public static ArrayList<Category> categoriesFromString(String categoriesString)
    {
        final ArrayList<Category> categories = new ArrayList<>();
        try
        {
            final JSONArray arr = new JSONArray(categoriesString);
            for (int i = 0; i < arr.length(); i++)
            {
                final JSONObject catObject = arr.getJSONObject(i);
                Category category = new Category();
                category.identifier = catObject.getString("identifier");

                final JSONArray actionsArr = catObject.getJSONArray("actions");
                for (int j = 0; j < actionsArr.length(); j++)
                {
                    final JSONObject actionObj = actionsArr.getJSONObject(j);
                    Action action = new Action();
                    // Every action key is optional and is set only when present, so any absent key
                    // leaves that Action field at its default.
                    if (actionObj.has("identifier")) action.identifier = actionObj.getString("identifier");
                    if (actionObj.has("icon")) action.icon = actionObj.getString("icon");
                    if (actionObj.has("title")) action.title = actionObj.getString("title");
                    if (actionObj.has("destructive")) action.destructive = actionObj.getBoolean("destructive");
                    if (actionObj.has("willLaunchApplication")) action.willLaunchApplication = actionObj.getBoolean("willLaunchApplication");
                    if (actionObj.has("shouldCancelOnAction")) action.shouldCancelOnAction = actionObj.getBoolean("shouldCancelOnAction");
                    category.actions.add(action);
                }
                categories.add(category);
            }
        }
        catch (Exception e)
        {
            Errors.handleException(e);
        }
        return categories;
    }


    /**
     * An empty list produces "[]". If serialising throws, the method returns an empty string,
     * which categoriesFromString turns back into an empty list.
     */
    public static String categoriesToString(ArrayList<Category> categories)
    {
        try
        {
            JSONArray arr = new JSONArray();
            for (Category category : categories)
            {
                JSONObject catObject = new JSONObject();
                // With org.json, putting a null value removes the key, so a category with a null
                // identifier is written without one and then fails when read back.
                catObject.put("identifier", category.identifier);

                JSONArray actionsArr = new JSONArray();
                for (Action action : category.actions)
                {
                    JSONObject actionObj = new JSONObject();
                    // A null identifier, icon or title is left out of the object, and the reader's
                    // has checks then keep that field at its default.
                    actionObj.put("identifier", action.identifier);
                    actionObj.put("icon", action.icon);
                    actionObj.put("title", action.title);
                    actionObj.put("destructive", action.destructive);
                    actionObj.put("willLaunchApplication", action.willLaunchApplication);
                    actionObj.put("shouldCancelOnAction", action.shouldCancelOnAction);
                    actionsArr.put(actionObj);
                }
                catObject.put("actions", actionsArr);
                arr.put(catObject);
            }
            return arr.toString();
        }
        catch (Exception e)
        {
            Errors.handleException(e);
        }
        return "";
    }

}
