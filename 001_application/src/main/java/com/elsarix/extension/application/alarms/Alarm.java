/*
 * Holds one scheduled alarm's settings as public fields and converts them to and from a JSON
 * object that uses the same key names. fromJSON fills the instance it is called on, so any key
 * missing from the JSON keeps its current value, and it returns that same instance.
 */
package com.elsarix.extension.application.alarms;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Alarm
{
    public int id = 0;
    /**
     * Repeat period in milliseconds; zero or less means a one-shot alarm, because isRepeating and
     * the scheduler both test interval > 0.
     */
    public long interval = 0;
    /**
     * Trigger time in epoch milliseconds, which isFuture compares with System.currentTimeMillis.
     */
    public long timestamp = 0;
    public String data = "";
    public boolean isExact = false;
    public boolean willLaunchApplication = false;
    public boolean allowWhileIdle = false;


    public boolean isRepeating()
    {
        return (interval > 0);
    }


    public boolean isFuture()
    {
        return (timestamp > System.currentTimeMillis());
    }


    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("interval", interval);
        obj.put("timestamp", timestamp);
        obj.put("data", data);
        obj.put("isExact", isExact);
        obj.put("willLaunchApplication", willLaunchApplication);
        obj.put("allowWhileIdle", allowWhileIdle);
        return obj;
    }


    public Alarm fromJSON(JSONObject obj) throws JSONException
    {
        if ( obj.has("id") )                    id = obj.getInt("id");
        if ( obj.has("interval") )              interval = obj.getLong("interval");
        if ( obj.has("timestamp") )             timestamp = obj.getLong("timestamp");
        if ( obj.has("data") )                  data = obj.getString("data");
        if ( obj.has("isExact") )               isExact = obj.getBoolean("isExact");
        if ( obj.has("willLaunchApplication") ) willLaunchApplication = obj.getBoolean("willLaunchApplication");
        if ( obj.has("allowWhileIdle") )        allowWhileIdle = obj.getBoolean("allowWhileIdle");
        return this;
    }


    @Override
    public String toString()
    {
        // Locale.UK fixes the number formatting; timestamp 1000, interval 0 and data "x" give
        // "[1000,0]:x".
        return String.format( Locale.UK, "[%d,%d]:%s", timestamp, interval, data );
    }

}
