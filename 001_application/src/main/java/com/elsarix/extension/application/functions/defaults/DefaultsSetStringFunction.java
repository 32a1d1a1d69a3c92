/*
 * Stores a string in the controller's defaults store. The key comes from args[0] and the value
 * from args[1]. It returns the boolean that setString reports. When ctx.v is false nothing is
 * stored and false is returned. A missing argument or a non-string key throws, goes to
 * Errors.handleException, and leaves null.
 */
package com.elsarix.extension.application.functions.defaults;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class DefaultsSetStringFunction implements FREFunction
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
                // A null second argument reaches setString as null instead of throwing; only
                // args[0] must hold a string.
                String val = (args[1] == null) ? null : args[1].getAsString();
            
                success = ctx.controller().defaults().setString( key, val );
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
