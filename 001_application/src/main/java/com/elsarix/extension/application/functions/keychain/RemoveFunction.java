/*
 * Removes the keychain entry for a key and an optional access group, and returns the success flag
 * the controller's keychain reports. When ctx.v is false nothing is removed and false is returned.
 */
package com.elsarix.extension.application.functions.keychain;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class RemoveFunction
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
                // A null second argument becomes a null access group instead of failing inside
                // getAsString.
                String accessGroup = (args[1] == null) ? null : args[1].getAsString();

                success = ctx.controller().keychain().remove( key, accessGroup );
            }
            result = FREObject.newObject( success );
        }
        catch (Exception e)
        {
            // Any exception, such as a null first argument, ends here with result still null
            // rather than a boolean.
            Errors.handleException( context, e );
        }
        return result;
    }

}
