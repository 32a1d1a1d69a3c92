package com.elsarix.extension.application.functions.settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

/**
 * Stores a double under a key in the controller's settings and returns the success flag. When
 * ctx.v is false nothing is stored and false is returned.
 */
public class SetNumberFunction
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
                // A null or non-numeric second argument throws here, so the call ends in the catch
                // with a null result.
                double value = args[1].getAsDouble();
                success = ctx.controller().settings().setNumber( key, value );
            }
            result = FREObject.newObject( success );
        }
        catch (Exception e)
        {
            // Any failure leaves result null rather than false.
            Errors.handleException( e );
        }

        return result;
    }
}
