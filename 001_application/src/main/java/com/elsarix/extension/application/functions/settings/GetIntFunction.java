/*
 * Reads the integer setting named by the first argument from the controller's settings and returns
 * it, or 0 when ctx.v is false.
 */
package com.elsarix.extension.application.functions.settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class GetIntFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            ApplicationContext ctx = (ApplicationContext) context;
            // The caller cannot tell this default from a stored 0.
            int value = 0;
            if (ctx.v)
            {
                String key = args[0].getAsString();
                value = ctx.controller().settings().getInt( key );
            }
            result = FREObject.newObject( value );
        }
        catch (Exception e)
        {
            // Any exception leaves result null, so the caller receives null rather than 0.
            Errors.handleException( e );
        }

        return result;
    }
}
