/*
 * Passes a display mode string from the first argument to the context's controller and returns
 * null to the caller in all cases.
 */
package com.elsarix.extension.application.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class SetDisplayModeFunction
        implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {
        try
        {
            ApplicationContext ctx = (ApplicationContext) context;
            // When ctx.v is false the call does nothing; exceptions go to Errors.handleException
            // with the exception only, not the context.
            if (ctx.v)
            {
                String displayMode = args[0].getAsString();
                ctx.controller().setDisplayMode (displayMode);
            }
        }
        catch (Exception e)
        {
            Errors.handleException(e);
        }
        return null;
    }

}
