/*
 * Names the read and write request events and serializes requests with a numeric id. A single
 * request goes under "request" and a list goes under "requests".
 */
package com.elsarix.extension.bluetoothle.events;

import com.elsarix.extension.bluetoothle.BLEJSONUtils;
import com.elsarix.extension.bluetoothle.objects.Request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestEvent 
{

    public static final String     READ          = "request:read";
    public static final String     WRITE         = "request:write";
    
    
    
    
    public static String formatRequestForEvent (int id,Request request)
    {
        try 
        {
            JSONObject json = new JSONObject();
            // The id is sent as a JSON string, not a number: 42 becomes "42".
            json.put("id",       String.valueOf(id) );
            json.put("request",  BLEJSONUtils.requestToJSONObject(request));
            return json.toString();
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return "{}";
    }
    
    
    /**
     * Given a list of Request objects convert them to JSON format
     * 
     * @param id
     * @param requests
     * 
     * @return 
     */
    public static String formatWriteRequestsForEvent (int id, List<Request> requests)
    {
        try 
        {
            // Requests are converted in list order, and an empty list gives "requests":[].
            JSONArray   requestsObj = new JSONArray();
            // A null list throws here, and if any one request fails to convert the whole payload
            // is dropped: the stack trace is printed and "{}" is returned.
            for (Request request : requests)
            {
                requestsObj.put( BLEJSONUtils.requestToJSONObject(request) );
            }
            
            JSONObject json = new JSONObject();
            json.put("id",          String.valueOf(id) );
            json.put("requests",    requestsObj);
            
            return json.toString();
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return "{}";
    }
    
    

}
