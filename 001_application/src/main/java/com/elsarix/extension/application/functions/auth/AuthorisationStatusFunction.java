/*
 * Sends the controller's authorisation status back to ActionScript as a string. The controller is
 * only asked when ctx.v is true. Otherwise an empty string is returned. If the cast, the
 * controller call or the wrapping throws, Errors.handleException gets the exception and call
 * returns null.
 */
package com.elsarix.extension.application.functions.auth;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class AuthorisationStatusFunction implements FREFunction
{
    /**
     * Simple class name, "AuthorisationStatusFunction". It is not read inside call.
     */
    public static final String TAG = AuthorisationStatusFunction.class.getSimpleName();

    
    @Override
    public FREObject call( final FREContext context, final FREObject[] args )
    {
        FREObject result = null;

        try
        {
            ApplicationContext ctx = (ApplicationContext) context;
            String authorisationStatus = "";

            if (ctx.v)
            {
                authorisationStatus = ctx.controller().authorisationStatus();
            }

            result = FREObject.newObject(authorisationStatus );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }

        return result;
    }

    
}
