/*
 * Keeps an in-memory list of alarms and a queue of pending dispatch entries, each a code and data
 * pair, and mirrors both to the app's default SharedPreferences as two JSON array strings. The
 * constructor loads both lists once, and from then on the in-memory lists are what the store works
 * from. Every mutating call that saves rewrites both keys through save. Saves run on an AsyncTask
 * over snapshots of the lists, and each new save cancels any save still running, so normally the
 * latest mutation's snapshot is what reaches storage.
 */
package com.elsarix.extension.application.alarms.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.elsarix.extension.application.alarms.Alarm;
import com.elsarix.extension.application.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmStore
{
	
	private static final String TAG = AlarmStore.class.getSimpleName();
	
	
	/**
	 * Both keys hold a JSON array string; a missing key is read as "[]", which loads an empty
	 * list.
	 */
	private static final String  KEY_ALARMLIST                  = "__dt_alarm_list";
	private static final String  KEY_ALARMDISPATCHLIST          = "__dt_alarmdispatch_list";
	
	
	
	/**
	 * Loading runs synchronously on the calling thread, reading and parsing both stored arrays
	 * before the constructor returns.
	 */
	public AlarmStore( Context context )
	{
		_sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context.getApplicationContext() );
		_alarms = new ArrayList<Alarm>();
		_dispatchList = new ArrayList<AlarmDispatch>();
		
		load();
		
	}
	
	
	
	public ArrayList<Alarm> getAlarms()
	{
		// Shallow copy: adding to or removing from the returned list leaves the store unchanged,
		// but the Alarm objects are the same instances the store holds.
		return (ArrayList<Alarm>)_alarms.clone();
	}
	
	
	/**
	 * Linear scan that returns the first alarm with a matching id, as the stored instance rather
	 * than a copy, or null when none matches.
	 */
	public Alarm getAlarm( int id )
	{
		Iterator<Alarm> i = _alarms.iterator();
		while( i.hasNext() )
		{
			Alarm a = i.next();
			if (a.id == id)
				return a;
		}
		return null;
	}
	
	
	
	public void addAlarm( Alarm alarm )
	{
		// A forced removal without saving replaces any alarm that has the same id, so the single
		// save below covers both the removal and the add.
		clearAlarm( alarm.id, true, false );
		_alarms.add( alarm );
		save();
	}
	
	
	
	public void clearAlarm( int id, boolean force )
	{
		clearAlarm( id, force, true );
	}
	
	
	/**
	 * Removes every alarm with the given id, not just the first. Without force, an alarm is kept
	 * while it repeats or is still in the future, so only one-off alarms that have already passed
	 * are dropped.
	 */
	public void clearAlarm( int id, boolean force, boolean save )
	{
		Iterator<Alarm> i = _alarms.iterator();
		while( i.hasNext() )
		{
			Alarm a = i.next();
			if (a.id == id)
			{
				if (force || (!a.isRepeating() && !a.isFuture()))
					i.remove();
			}
		}
		
		if (save)
			save();
	}
	
	
	
	public void clearAllAlarms( boolean save )
	{
		_alarms.clear();
		if (save)
			save();
	}
	
	
	
	/**
	 * Appends without checking for duplicates, so the same code and data queued twice stay in the
	 * queue twice until clearDispatch empties it.
	 */
	public void addForDispatch( String code, String data )
	{
		AlarmDispatch d = new AlarmDispatch();
		d.code = code;
		d.data = data;
		_dispatchList.add( d );
		save();
	}
	
	
	public ArrayList<AlarmDispatch> getDispatch()
	{
		return (ArrayList<AlarmDispatch>)_dispatchList.clone();
	}
	
	
	public void clearDispatch()
	{
		_dispatchList.clear();
		save();
	}
	
	
	
	// CACHE 
	
	private ArrayList<Alarm> _alarms;
	private ArrayList<AlarmDispatch> _dispatchList;

	
	
	
	
	
	
	/////////////////////////////////////////////////
	// 
	// PERSISTENCE
	//
	
	private SharedPreferences _sharedPreferences = null;
	
	
	
	/**
	 * Any parse failure is swallowed. If the alarm array fails, both lists stay as the empty lists
	 * the constructor made. If the dispatch array fails, the alarms have already been replaced, so
	 * alarms load and the dispatch queue stays empty.
	 */
	private void load()
	{
		if (_sharedPreferences != null)
		{		
			try
			{		
				String json = _sharedPreferences.getString( KEY_ALARMLIST, "[]" );
				JSONArray jsonList = new JSONArray( json );		
				
				ArrayList<Alarm> alarms = new ArrayList<Alarm>();
				for( int i = 0; i < jsonList.length(); i++ )
				{
					JSONObject obj = jsonList.getJSONObject(i);
					alarms.add( new Alarm().fromJSON( obj ) );
				}

				_alarms.clear();
				_alarms = alarms;
				
				
				json = _sharedPreferences.getString( KEY_ALARMDISPATCHLIST, "[]" );
				jsonList = new JSONArray( json );		
				
				ArrayList<AlarmDispatch> dispatchList = new ArrayList<AlarmDispatch>();
				for( int i = 0; i < jsonList.length(); i++ )
				{
					JSONObject obj = jsonList.getJSONObject(i);
					dispatchList.add( new AlarmDispatch().fromJSON( obj ) );
				}

				_dispatchList.clear();
				_dispatchList = dispatchList;
			}
			catch (Exception e) {}
		}
	}
	
	
	
	
	private AsyncTask<Void, Void, Void> _saveTask;

        @SuppressWarnings("unchecked")
	private void save()
	{
            if (_sharedPreferences != null)
            {
                // Cancelling the earlier task makes its background loop return at its next
                // isCancelled check without writing its older snapshot.
                if (_saveTask != null)
                    _saveTask.cancel(true);

                try
                {
                    // Snapshots are taken here on the caller's thread, so later changes to the
                    // lists do not change what this task writes; the Alarm objects themselves are
                    // shared.
                    final ArrayList<Alarm>         alarmsCopy = (ArrayList<Alarm>)_alarms.clone();
                    final ArrayList<AlarmDispatch> dispatchCopy = (ArrayList<AlarmDispatch>)_dispatchList.clone();

                    _saveTask = new AsyncTask<Void, Void, Void>()
                    {
                        protected void onPreExecute() { }

                        protected Void doInBackground(Void... params) {
                            try {
                                SharedPreferences.Editor edit = _sharedPreferences.edit();

                                JSONArray alarms = new JSONArray();
                                for (Alarm a : alarmsCopy) {
                                    if (isCancelled()) return null;
                                    alarms.put(a.toJSONObject());
                                }
                                if (isCancelled()) return null;

                                JSONArray dispatchList = new JSONArray();
                                for (AlarmDispatch ad : dispatchCopy){
                                    if (isCancelled()) return null;
                                    dispatchList.put(ad.toJSONObject());
                                }
                                if (isCancelled()) return null;


                                edit.putString(KEY_ALARMLIST, alarms.toString());
                                edit.putString(KEY_ALARMDISPATCHLIST, dispatchList.toString());

                                // Last check before writing; both keys go through one editor and
                                // one apply, so a completed save writes the alarm list and the
                                // dispatch queue together.
                                if (isCancelled()) return null;
                                edit.apply();
                                Logger.d(TAG, "SAVED");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return null;
                        }

                        protected void onPostExecute(Void unused) { }
                    }.execute();
                }
                catch (Exception e) {e.printStackTrace(); }
            }
	}
	

	

}
