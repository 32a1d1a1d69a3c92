/*
 * Stores an int in the controller's defaults store. The key comes from args[0] and the value from
 * args[1]. It returns the boolean that setInt reports. When ctx.v is false nothing is stored and
 * false is returned. A missing or wrongly typed argument throws before the store is touched and
 * ends with a null result.
 */
package com.elsarix.extension.application.functions.defaults;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class DefaultsSetIntFunction implements FREFunction
{
    
    public FREObject call( final FREContext context, final FREObject[] args )
    {
        FREObject result = null;

        try
        {
            ApplicationContext ctx = (ApplicationContext) context;
            boolean success = false;
            
            if (ctx.v)
            {
                String key = args[0].getAsString();
                // getAsInt reads the ActionScript value as a 32-bit int, so the stored value is
                // limited to int range.
                int val = args[1].getAsInt();
            
                success = ctx.controller().defaults().setInt( key, val );
            }

            result = FREObject.newObject( success );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }

        return result;
    }
    
}
