package com.elsarix.extension.application.functions.defaults;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

/**
 * Removes the entry for key args[0] from the controller's defaults store.
 */
public class DefaultsRemoveFunction implements FREFunction
{
    
    public FREObject call( final FREContext context, final FREObject[] args )
    {
        FREObject result = null;

        try
        {
            ApplicationContext ctx = (ApplicationContext) context;
            // This is never reassigned, so every call that completes returns false, whether or not
            // an entry was removed.
            boolean success = false;
            
            if (ctx.v)
            {
                String key = args[0].getAsString();
            
                ctx.controller().defaults().remove( key );
            }

            result = FREObject.newObject( success );
        }
        catch (Exception e)
        {
            // Failures go to Errors, and null is returned.
            Errors.handleException( e );
        }

        return result;
    }
    
}
