/*
 * Reads the value kept under the key string in args[0] through the defaults store's getObject and
 * returns it to ActionScript. The value travels as a string. The store is only read when ctx.v is
 * true. Any exception goes to Errors.handleException, and the result is null.
 */
package com.elsarix.extension.application.functions.defaults;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class DefaultsGetObjectFunction implements FREFunction
{
    
    public FREObject call( final FREContext context, final FREObject[] args )
    {
        FREObject result = null;

        try
        {
            ApplicationContext ctx = (ApplicationContext) context;
            String val = "";
            
            if (ctx.v)
            {
                String key = args[0].getAsString();
            
                // getObject returns a String here, the same type DefaultsSetObjectFunction passes
                // to setObject.
                val = ctx.controller().defaults().getObject( key );
            }

            result = FREObject.newObject( val );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }

        return result;
    }
    
}
