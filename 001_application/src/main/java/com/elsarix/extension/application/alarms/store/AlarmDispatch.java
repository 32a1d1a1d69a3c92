package com.elsarix.extension.application.alarms.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event kept by the store until an extension context can dispatch it.
 */
public class AlarmDispatch
{
    /**
     * Empty defaults mean a dispatch built without fromJSON serialises as {"code":"","data":""}.
     */
    public String code = "";
    public String data = "";


    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("code", code);
        obj.put("data", data);
        return obj;
    }


    /**
     * Fills this instance in place and returns it. A key absent from obj leaves the current value
     * as it was.
     */
    public AlarmDispatch fromJSON(JSONObject obj) throws JSONException
    {
        if ( obj.has("code") ) code = obj.getString("code");
        if ( obj.has("data") ) data = obj.getString("data");
        return this;
    }

}
