/*
 * Asks the controller's defaults store to save and returns the boolean that save reports. It does
 * this only when ctx.v is true, and returns false otherwise. Any exception goes to
 * Errors.handleException, and the result is null.
 */
package com.elsarix.extension.application.functions.defaults;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class DefaultsSaveFunction implements FREFunction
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
                // save takes no key, so args is never read and may be empty.
                success = ctx.controller().defaults().save();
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
