/*
 * Asks the controller to request access and returns its boolean answer to ActionScript. The
 * request is only made when ctx.v is true. Otherwise nothing is requested and false is returned.
 * Any exception is handed to Errors.handleException, and the result stays null.
 */
package com.elsarix.extension.application.functions.auth;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class RequestAccessFunction implements FREFunction
{
    public static final String TAG = RequestAccessFunction.class.getSimpleName();

    
    @Override
    public FREObject call( final FREContext context, final FREObject[] args )
    {
        FREObject result = null;

        try
        {
            ApplicationContext ctx = (ApplicationContext) context;
            boolean success = false;

            if (ctx.v)
            {
                // call waits for requestAccess to return, so the boolean sent back is the value it
                // reports at that moment.
                success = ctx.controller().requestAccess();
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
