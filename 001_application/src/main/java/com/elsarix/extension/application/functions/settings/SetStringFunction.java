/*
 * Stores a string under a key in the controller's settings and returns the success flag. When
 * ctx.v is false nothing is stored and false is returned.
 */
package com.elsarix.extension.application.functions.settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class SetStringFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            ApplicationContext ctx = (ApplicationContext) context;
            boolean success = false;
            if (ctx.v)
            {
                String key = args[0].getAsString();
                // A null second argument is passed on as a null value instead of throwing, and
                // setString decides what that means.
                String value = (args[1] == null) ? null : args[1].getAsString();
                success = ctx.controller().settings().setString( key, value );
            }
            result = FREObject.newObject( success );
        }
        catch (Exception e)
        {
            // A null key argument or any other failure leaves result null rather than false.
            Errors.handleException( e );
        }

        return result;
    }
}
