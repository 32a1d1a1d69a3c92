/*
 * Stores a string value in the keychain under a key and an optional access group, and returns the
 * keychain's success flag. When ctx.v is false nothing is stored and false is returned.
 */
package com.elsarix.extension.application.functions.keychain;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class SetFunction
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
                // The value gets no null check, unlike the access group, so a null second argument
                // throws and the call returns null.
                String value = args[1].getAsString();
                // A null third argument is passed on as a null access group.
                String accessGroup = (args[2] == null) ? null : args[2].getAsString();

                success = ctx.controller().keychain().set( key, value, accessGroup );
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
