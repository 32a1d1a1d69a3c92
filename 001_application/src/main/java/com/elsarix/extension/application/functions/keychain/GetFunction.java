package com.elsarix.extension.application.functions.keychain;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

/**
 * Reads the key and optional access group, then returns the keychain's isSupported result as a
 * boolean. When ctx.v is false it returns false.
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
            boolean success = false;
            ApplicationContext ctx = (ApplicationContext) context;
            if (ctx.v)
            {
                String key = args[0].getAsString();
                // A null second argument passes on as a null access group instead of being read as
                // a string.
                String accessGroup = (args[1] == null) ? null : args[1].getAsString();

                success = ctx.controller().keychain().isSupported();
            }
            result = FREObject.newObject( success );
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }
        return result;
    }

}
