package com.elsarix.extension.application.functions.keychain;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

/**
 * Reads the key and optional access group, then returns the value the keychain holds for them, or
 * null. When ctx.v is false it returns null.
 */
public class GetFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            String value = null;
            ApplicationContext ctx = (ApplicationContext) context;
            if (ctx.v)
            {
                String key = args[0].getAsString();
                // A null second argument passes on as a null access group instead of being read as
                // a string.
                String accessGroup = (args[1] == null) ? null : args[1].getAsString();

                value = ctx.controller().keychain().get( key, accessGroup );
            }
            result = FREObject.newObject( value );
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }
        return result;
    }

}
