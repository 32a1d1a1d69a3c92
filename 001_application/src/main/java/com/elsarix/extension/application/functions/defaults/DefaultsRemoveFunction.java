/*
 * Removes the entry under the key string in args[0] from the controller's defaults store. It
 * returns the boolean that the store's remove reports. The store is only touched when ctx.v is
 * true. A missing or non-string key throws before remove runs, goes to Errors.handleException, and
 * the result is null.
 */
package com.elsarix.extension.application.functions.defaults;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class DefaultsRemoveFunction implements FREFunction
{
    
    public FREObject call( final FREContext context, final FREObject[] args )
    {
        FREObject result = null;

        try
        {
            ApplicationContext ctx = (ApplicationContext) context;
            // This stays false when the extension is disabled, and nothing is removed.
            boolean success = false;
            
            if (ctx.v)
            {
                String key = args[0].getAsString();
            
                // The boolean is whatever remove reports; this class adds no check of its own on
                // whether the key existed.
                success = ctx.controller().defaults().remove( key );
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
