/*
 * Serializes the extension's Bluetooth model objects into org.json objects. peripheralToJSONObject
 * nests serviceToJSONObject, which nests characteristicToJSONObject, and requestToJSONObject
 * combines a characteristic with a central. Byte values become Base64 text. A null service,
 * characteristic or request yields an empty object, and a null value drops its key.
 */
package com.elsarix.extension.bluetoothle;

import android.bluetooth.BluetoothGattService;
import android.util.Base64;

import com.elsarix.extension.bluetoothle.objects.Central;
import com.elsarix.extension.bluetoothle.objects.Characteristic;
import com.elsarix.extension.bluetoothle.objects.Peripheral;
import com.elsarix.extension.bluetoothle.objects.Request;
import com.elsarix.extension.bluetoothle.objects.Service;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 	Generate JSON Objects for developer friendly output of the
 *	Bluetooth LE structure 
 *	
 */
public class BLEJSONUtils
{
	public static final String 	TAG = BLEJSONUtils.class.getSimpleName();
	
	
	
	public static JSONObject peripheralToJSONObject( Peripheral p ) throws Exception
	{
		JSONObject o = new JSONObject();
		o.put("identifier",		p.identifier );
		
		// Without a device only the identifier is written; name, uuid, state and services are all
		// omitted.
		if (p.device!=null)
		{
			o.put("name",			p.device.getName() );
			o.put("uuid",			p.device.getAddress() );
			o.put("state",			Peripheral.stateToString(p.state) );
			
			// Services
			JSONArray services = new JSONArray();
			// The services key is still emitted, as an empty array, when there is no GATT object.
			// Each GATT service is first converted to a Service, so its characteristics go through
			// the same serializer.
			if (p.gatt != null)
			{
				for (BluetoothGattService service : p.gatt.getServices())
				{
					services.put( serviceToJSONObject(Service.fromGattService(service)) );
				}
			}
			
			o.put("services", services );
		}
		return o;
	}
	
	
	public static JSONObject serviceToJSONObject( Service s ) throws Exception
	{
		JSONObject o = new JSONObject();
		if (s!=null)
		{
			o.put("uuid",			s.uuid.toString() );
			// Written as 1 or 0 rather than a JSON boolean.
			o.put("isPrimary",		s.isPrimary ? 1 : 0 );
			
			// Characteristics
			JSONArray characteristics = new JSONArray();
			for (Characteristic c : s.characteristics)
			{
				characteristics.put( characteristicToJSONObject(c) );
			}
			
			o.put("characteristics", characteristics );
		}
		return o;
	}
	
	
	public static JSONObject centralToJSONObject( Central c ) throws Exception
	{
		JSONObject o = new JSONObject();
		// c and c.uuid are dereferenced directly, so both must be non-null; requestToJSONObject
		// relies on this for r.central.
		o.put("uuid",							c.uuid.toString() );
		o.put("maximumUpdateValueLength",		c.maximumUpdateValueLength );		
		return o;
	}
	
	
	public static JSONObject characteristicToJSONObject( Characteristic c ) throws Exception
	{
		JSONObject o = new JSONObject();
		if (c != null)
		{
			o.put("uuid",			c.uuid.toString() );
			o.put("instanceId",		c.instanceId );
			
			JSONArray properties = new JSONArray();
			for (int i=0; i<c.properties.size(); ++i)
			{
				properties.put( c.properties.get(i) );
			}
			o.put("properties",		properties );
			
			if (c.value != null)
			{			
				// NO_WRAP keeps the Base64 text free of line breaks, so the JSON string holds it
				// on one line.
				o.put("value",		Base64.encodeToString( c.value, Base64.NO_WRAP ) );
			}
		}
		return o;
	}
	
	
	public static JSONObject requestToJSONObject( Request r ) throws Exception
	{
		JSONObject o = new JSONObject();
		if (r != null)
		{
			o.put("offset",			r.offset );
			o.put("characteristic",	characteristicToJSONObject(r.characteristic) );
			o.put("central",		centralToJSONObject(r.central) );
			o.put("responseNeeded",	r.responseNeeded );
			o.put("preparedWrite",	r.preparedWrite );
			
			if (r.value != null)
			{			
				o.put("value",		Base64.encodeToString( r.value, Base64.NO_WRAP ) );
			}
		}
		return o;
	}
	
	
}
