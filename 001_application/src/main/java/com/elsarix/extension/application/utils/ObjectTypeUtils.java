/*
 * Converts AIR FREObjects into plain Java values: numbers, booleans and strings are read directly,
 * while arrays and objects become Lists and Maps. A wrapper holds a type name plus parallel keys
 * and values arrays, each entry of values being another wrapper, so valueFromValueWithProperties
 * and getObjectByType recurse into each other down the tree.
 */
package com.elsarix.extension.application.utils;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectTypeUtils
{
    public static final String TAG = ObjectTypeUtils.class.getSimpleName();


    /*********************************
     * Extract a value from a valueWithProperties object
     *
    {
        value   : { generated from value, keys and values }
        type    : { the object type }
    }
     *
     * @throws Exception
     */
    public static Object valueFromValueWithProperties(FREObject valueWithProperties) throws Exception
    {
        Object value = null;
        if (valueWithProperties != null)
        {
            String type = valueWithProperties.getProperty("type").getAsString();
            String[] keys = FREUtils.GetObjectAsArrayOfStrings((FREArray) valueWithProperties.getProperty("keys"));
            FREArray values = (FREArray) valueWithProperties.getProperty("values");

            // For Array and Object types the result is built from keys and values; the value
            // property only has to be non-null.
            value = getObjectByType(valueWithProperties.getProperty("value"), type, keys, values);
        }
        return value;
    }

    /*********************************
     * Extract a value of the given type from an FREObject
     *
     */
    public static Object getObjectByType(FREObject object, String type) throws Exception
    {
        // With no keys or values, Array and Object types fall through to the Invalid Type
        // exception, so this overload suits only primitive types.
        return getObjectByType(object, type, null, null);
    }

    public static Object getObjectByType(FREObject object, String type, String[] keys, FREArray values) throws Exception
    {
        Object value = null;
        if (object == null)
        {
            return null;
        }

        if ("Number".equals(type) ||
                "int".equals(type) ||
                "uint".equals(type))
        {
            // int and uint are also read as a Double, so an AS3 int 5 comes back as 5.0.
            value = object.getAsDouble();
        }
        else if ("Boolean".equals(type))
        {
            value = object.getAsBool();
        }
        else if ("String".equals(type))
        {
            value = object.getAsString();
        }
        else if ("Array".equals(type) && values != null )
        {
            List<Object> array = new ArrayList<Object>();

            for (int i = 0; i < values.getLength(); ++i)
            {
                FREObject valueObject = values.getObjectAt(i);
                Object vo = valueFromValueWithProperties(valueObject);
                // Elements that resolve to null are dropped, so the list can be shorter than
                // values.
                if (vo != null)
                {
                    array.add(vo);
                }
            }

            value = array;
        }
        else if ("Object".equals(type) && (keys != null && values != null) )
        {
            Map<String, Object> map = new HashMap<String, Object>();
            // Iteration follows keys, reading values at the same index; an entry that throws is
            // skipped by the empty catch, and null results are left out.
            for (int i = 0; i < keys.length; ++i)
            {
                try
                {
                    FREObject o = values.getObjectAt(i);
                    Object v = valueFromValueWithProperties(o);
                    if (v != null)
                    {
                        map.put(keys[i], v);
                    }
                }
                catch (Exception e) {}
            }
            value = map;
        }
        else
        {
            // Reached for unknown type names and for Array or Object without the keys or values
            // they need.
            throw new Exception("Invalid Type");
        }

        return value;
    }

}
