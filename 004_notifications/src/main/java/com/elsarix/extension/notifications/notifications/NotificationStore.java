/*
 * Keeps three in-memory lists (shown notifications, scheduled alarms and payloads waiting to be
 * dispatched) and mirrors them to the default SharedPreferences as JSON array strings. The
 * constructor loads all three. Mutating calls end in save() unless passed save false; save()
 * snapshots the lists and writes them on a background AsyncTask. Entries are matched by int id,
 * and adding a notification or an alarm first removes any entry with the same id. Removing a
 * notification also drops its alarm unless that alarm repeats or lies in the future.
 */
package com.elsarix.extension.notifications.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.elsarix.extension.notifications.notifications.data.NotificationData;
import com.elsarix.extension.notifications.notifications.data.NotificationDispatch;
import com.elsarix.extension.notifications.utils.Errors;
import com.elsarix.extension.notifications.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationStore
{
	
	private final static String TAG						= NotificationStore.class.getSimpleName();
	
	/**
	 * Each preference key holds the JSON array string of one list, so renaming a key loses data
	 * saved under the old name.
	 */
	private static final String KEY_NOTIFICATIONDATALIST	= "__dtn_notificationdata_list";
    private static final String KEY_NOTIFICATIONDATAALARMS	= "__dtn_notificationdata_alarms";
    private static final String KEY_NOTIFICATIONDISPATCHLIST	= "__dtn_notificationdispatch_list";
	
	
	private ArrayList<NotificationData> _list;
    private ArrayList<NotificationData> _alarms;
    private ArrayList<NotificationDispatch> _dispatchList;

    
    /**
     * Default preferences of the application context; load and save do nothing while this is null.
     */
    private SharedPreferences _sharedPreferences		= null;
	
	// ----------------------------------------
	//
	// API
	//
	
	public NotificationStore( Context context )
	{
		_sharedPreferences = 
            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() );
		
		_list = new ArrayList<>();
		_alarms = new ArrayList<>();
        _dispatchList = new ArrayList<>();
        
		// The lists exist before load runs, so they are non-null even if reading preferences fails
		// partway.
		load();
	}
	
	
	public void add( NotificationData data )
	{
		// Removing any entry with this id first keeps ids unique; passing false skips clear's own
		// save because one follows the add.
		clear( data.id, false );
		_list.add( data );
		save();
	}
	
	/**
	 * Linear search returning the first notification with this id, or null.
	 */
	public NotificationData get( int id )
	{
		for( NotificationData data : _list )
		{
			if (data.id == id)
			{
				return data;
			}
		}		
		return null;
	}
	
	
	public ArrayList<NotificationData> getAll()
	{
		// Shallow copy: callers can change the returned list without touching the store, but the
		// NotificationData objects are shared.
		return (ArrayList<NotificationData>)_list.clone();
	}


    /**
     * Collects notifications whose non-empty groupKey equals the argument and that are not in the
     * future, so a null or empty groupKey matches nothing.
     */
    public ArrayList<NotificationData> getGroup( String groupKey )
    {
        ArrayList<NotificationData> group = new ArrayList<>();
        for( NotificationData data : _list )
        {
            if (data.groupKey != null && data.groupKey.length() > 0 &&
                    data.groupKey.equals( groupKey ) &&
                    !data.isFuture())
            {
                group.add( data );
            }
        }
        return group;
    }


	public NotificationData clear( int id )
	{
		Logger.d( TAG, "clear( %d )", id );
		return clear( id, true );
	}
	/**
	 * Removes every entry with this id and returns the last one removed, or null. Its
	 * clearAlarm(id, false) call is the two-argument overload, which saves on its own, so a match
	 * starts a save even when save is false; the alarm itself is kept if it repeats or is still in
	 * the future.
	 */
	public NotificationData clear( int id, boolean save )
	{
        NotificationData removedNotification = null;
		Iterator<NotificationData> i = _list.iterator();
		while (i.hasNext())
		{
            NotificationData data = i.next();
			if (data.id == id)
			{
				removedNotification = data;
                clearAlarm( id, false );
				i.remove();
			}
		}
		if (save) 
		{
			save();
		}
		return removedNotification;
	}

    
    /**
     * Removes every notification whose groupKey equals the argument, dropping each one's alarm
     * under the same repeating and future rule as clear; a null argument removes nothing.
     */
    public void clearGroup( String groupKey )
    {
        Logger.d(TAG,"clearGroup( %s )", groupKey);

        Iterator<NotificationData> i = _list.iterator();
        while (i.hasNext())
        {
            NotificationData data = i.next();
            if (data.groupKey != null && data.groupKey.equals( groupKey ))
            {
                clearAlarm( data.id, false );
                i.remove();
            }
        }
        save();
    }
	
	
	/**
	 * Empties only the notification list; alarms and pending dispatches stay as they are.
	 */
	public void clearAll( boolean save )
	{
		Logger.d( TAG, "clearAll()" );
		_list.clear();
		if (save) 
		{
			save();
		}
	}


    // ----------------------------------------
    //
    // Alarm API
    //

    public ArrayList<NotificationData> getAlarms()
    {
        // Shallow copy, so the alarm objects are shared with the store.
        return (ArrayList<NotificationData>)_alarms.clone();
    }


    public NotificationData getAlarm( int id )
    {
        for( NotificationData data : _alarms )
        {
            if (data.id == id)
            {
                return data;
            }
        }
        return null;
    }


    /**
     * Force-removes any alarm with the same id, whatever its repeat or timing, so the new data
     * replaces it, and a single save follows.
     */
    public void addAlarm( NotificationData data )
    {
        clearAlarm( data.id, true, false );
        _alarms.add( data );
        save();
    }

    public void clearAlarm( int id, boolean force )
    {
        clearAlarm( id, force,true );
    }

    /**
     * With force, every alarm with this id is removed; without it, an alarm survives if it repeats
     * or is still in the future, so only a one-shot alarm that is already due is dropped.
     */
    public void clearAlarm( int id, boolean force, boolean save )
    {
        Iterator<NotificationData> i = _alarms.iterator();
        while (i.hasNext())
        {
            NotificationData data = i.next();
            if (data.id == id)
            {
                if (force || (!data.isRepeating() && !data.isFuture()))
                {
                    i.remove();
                }
            }
        }
        if (save)
        {
            save();
        }
    }


    public void clearAllAlarms( boolean save )
    {
        _alarms.clear();
        if (save)
        {
            save();
        }
    }


    // ----------------------------------------
    //
    // Dispatched Notifications
    //

    public void addNotificationForDispatch( String code, String data )
    {
        // Queues a code and data pair in insertion order; duplicates are accepted.
        NotificationDispatch d = new NotificationDispatch();
        d.code = code;
        d.data = data;
        _dispatchList.add( d );
        save();
    }
    public ArrayList<NotificationDispatch> getNotificationForDispatch()
    {
        return (ArrayList<NotificationDispatch>)_dispatchList.clone();
    }
    /**
     * Drops all queued dispatches and persists the empty list.
     */
    public void clearNotificationForDispatch()
    {
        _dispatchList.clear();
        save();
    }
	
	// ----------------------------------------
	//
	// Loading / Saving Notification Store
	//
	
	private void load()
	{
		// Each key defaults to "[]", so a first run yields empty lists. The three lists are parsed
		// in order inside one try, so a parse error keeps the lists loaded before it and leaves
		// the rest as they were.
		if (_sharedPreferences != null)  
		{
			try
			{
				String json = _sharedPreferences.getString( KEY_NOTIFICATIONDATALIST, "[]" );
				JSONArray jsonList = new JSONArray( json );
				
				ArrayList<NotificationData> list = new ArrayList<>();
				for (int i = 0; i < jsonList.length(); i++)
				{
					JSONObject obj = jsonList.getJSONObject( i );
					// The object returned by fromJSON is the one stored in the list.
					list.add( new NotificationData().fromJSON( obj ) );
				}
				
				_list.clear();
				_list = list;


                String jsonAlarms = _sharedPreferences.getString( KEY_NOTIFICATIONDATAALARMS, "[]" );
                JSONArray jsonAlarmsList = new JSONArray( jsonAlarms );

                ArrayList<NotificationData> alarms = new ArrayList<>();
                for (int i = 0; i < jsonAlarmsList.length(); i++)
                {
                    JSONObject obj = jsonAlarmsList.getJSONObject( i );
                    alarms.add( new NotificationData().fromJSON( obj ) );
                }

                _alarms.clear();
                _alarms = alarms;


                String jsonDispatch = _sharedPreferences.getString( KEY_NOTIFICATIONDISPATCHLIST, "[]" );
                JSONArray jsonDispatchList = new JSONArray( jsonDispatch );

                ArrayList<NotificationDispatch> dispatchList = new ArrayList<>();
                for (int i = 0; i < jsonDispatchList.length(); i++)
                {
                    JSONObject obj = jsonDispatchList.getJSONObject( i );
                    dispatchList.add( new NotificationDispatch().fromJSON( obj ) );
                }

                _dispatchList.clear();
                _dispatchList = dispatchList;
			}
			catch (Exception e)
			{
				Errors.handleException( e );
			}
		}				
	}
	
	
    /**
     * Most recently started save; the next save cancels it so that only the newest snapshot
     * reaches preferences.
     */
    private AsyncTask<Void,Void,Void> _saveTask;

	@SuppressLint("StaticFieldLeak")
	private void save()
	{
		if (_sharedPreferences != null)  
		{
            // cancel(true) sets the cancelled flag and may interrupt the thread; the isCancelled
            // checks in the task make an older save stop before it applies.
            if (_saveTask != null)
            {
                _saveTask.cancel( true );
            }

            try
            {
                // Snapshots are taken on the calling thread, so later list changes do not alter
                // what this task writes, though the element objects are shared.
                final ArrayList<NotificationData>       listCopy = (ArrayList<NotificationData>)_list.clone();
                final ArrayList<NotificationData>       alarmsCopy = (ArrayList<NotificationData>)_alarms.clone();
                final ArrayList<NotificationDispatch>   dispatchCopy = (ArrayList<NotificationDispatch>)_dispatchList.clone();

                _saveTask = new AsyncTask<Void,Void,Void>()
                {
                    @Override
                    protected void onPreExecute()
                    {
                    }

                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        try
                        {
                            SharedPreferences.Editor edit = _sharedPreferences.edit();

                            JSONArray list = new JSONArray();
                            for( NotificationData data : listCopy )
                            {
                                // Cancellation is checked before each item and between stages, so
                                // an older save quits soon after a newer one replaces it.
                                if (this.isCancelled()) return null;
                                list.put( data.toJSONObject() );
                            }

                            if (this.isCancelled()) return null;


                            JSONArray alarmsList = new JSONArray();
                            for( NotificationData data : alarmsCopy )
                            {
                                if (this.isCancelled()) return null;
                                alarmsList.put( data.toJSONObject() );
                            }

                            if (this.isCancelled()) return null;


                            JSONArray dispatchList = new JSONArray();
                            for( NotificationDispatch dispatch : dispatchCopy )
                            {
                                if (this.isCancelled()) return null;
                                dispatchList.put( dispatch.toJSONObject() );
                            }

                            if (this.isCancelled()) return null;

                            // All three keys go into one editor, so apply writes them together.
                            edit.putString( KEY_NOTIFICATIONDATALIST, list.toString() );
                            edit.putString( KEY_NOTIFICATIONDATAALARMS, alarmsList.toString() );
                            edit.putString( KEY_NOTIFICATIONDISPATCHLIST, dispatchList.toString() );

                            if (this.isCancelled()) return null;

                            // apply queues the write to disk asynchronously; the check just before
                            // it is the last point where a cancelled task can back out.
                            edit.apply();

                            Logger.d(TAG,"SAVED");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid)
                    {

                    }

                }.execute();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
		}	
	}
	
	
	
	
	
}
