/*
 * Asks the controller's keychain whether it is supported and returns that boolean to the caller.
 * When ctx.v is false the keychain is never asked and false is returned.
 */
package com.elsarix.extension.application.functions.keychain;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class IsSupportedFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            boolean isSupported = false;
            ApplicationContext ctx = (ApplicationContext) context;
            if (ctx.v)
            {
                isSupported = ctx.controller().keychain().isSupported();
            }
            result = FREObject.newObject( isSupported );
        }
        catch (FREWrongThreadException e)
        {
            // Only FREWrongThreadException is caught here, and it leaves result null, so the
            // caller then gets null rather than false.
            Errors.handleException( context, e );
        }
        return result;
    }

}
