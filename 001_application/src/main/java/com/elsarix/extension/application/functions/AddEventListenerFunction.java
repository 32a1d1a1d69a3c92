/*
 * Takes an event type string from the first argument and registers it with the context's
 * controller, returning null to the caller in every case.
 */
package com.elsarix.extension.application.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;

public class AddEventListenerFunction
        implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {

        try
        {
            ApplicationContext ctx = (ApplicationContext) context;
            // Nothing is registered unless ctx.v is true; a missing argument or a failed cast is
            // caught and ignored.
            if (ctx.v)
            {
                String type = (args[0].getAsString());
                ctx.controller().addEventListener(type);
            }
        } catch (Exception e)
        {
        }

        return null;
    }

}
