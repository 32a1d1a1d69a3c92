package com.elsarix.core.utils;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * Finds an application's resources by name through its generated R class.
 */
public class Resources
{
    private static final String TAG = Resources.class.getSimpleName();

    /** The id of the named resource of that type in the package's R, or 0 when there is none. */
    public static int getResourceIdByName( String packageName, String type, String name )
    {
        if (name == null || name.isEmpty()) return 0;
        try
        {
            // This reads the static int field of the nested class, such as
            // <package>.R$drawable.icon. getInt takes null because the field is static.
            return Class.forName( packageName + ".R$" + type ).getField( name ).getInt( null );
        }
        catch (Exception e)
        {
            // A missing class, a missing field or a field that is not an int all read as 0, which
            // Android never uses as a resource id.
            return 0;
        }
    }

    public static boolean hasResource( String packageName, String type, String name )
    {
        // This relies on 0 meaning "not found".
        return getResourceIdByName( packageName, type, name ) != 0;
    }

    /** Logs every resource in the package's R. */
    public static void listResources( String packageName )
    {
        try
        {
            // getClasses gives R's public nested classes, one per type. Each field is logged as,
            // for example, "string/app_name".
            for (Class<?> type : Class.forName( packageName + ".R" ).getClasses())
            {
                for (Field field : type.getFields())
                {
                    Log.d( TAG, type.getSimpleName() + "/" + field.getName() );
                }
            }
        }
        catch (Exception e)
        {
            Log.d( TAG, "no resources for " + packageName );
        }
    }
}
