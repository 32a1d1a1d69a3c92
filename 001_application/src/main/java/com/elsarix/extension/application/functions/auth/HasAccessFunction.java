/*
 * Returns whether access is granted, as a boolean taken from the controller's hasAccess. The
 * controller is only consulted when ctx.v is true, and false is returned otherwise. An exception
 * goes to Errors.handleException and leaves the result null.
 */
package com.elsarix.extension.application.functions.auth;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class HasAccessFunction implements FREFunction
{
    public static final String TAG = HasAccessFunction.class.getSimpleName();


    @Override
    public FREObject call( final FREContext context, final FREObject[] args )
    {
        FREObject result = null;

        try
        {
            ApplicationContext ctx = (ApplicationContext) context;
            // Starting at false means the caller gets the same answer for ctx.v being false as for
            // access being refused.
            boolean hasAccess = false;

            if (ctx.v)
            {
                hasAccess = ctx.controller().hasAccess();
            }

            result = FREObject.newObject(hasAccess );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }

        return result;
    }


}
