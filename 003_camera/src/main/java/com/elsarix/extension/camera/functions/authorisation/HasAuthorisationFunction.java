/*
 * Returns whether the controller reports authorisation for the type string in the first argument,
 * wrapped as an FREObject boolean.
 */
package com.elsarix.extension.camera.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;

public class HasAuthorisationFunction implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {
        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;
            // This stays false when ctx.v is false, and the argument is then never read.
            boolean success = false;
            if (ctx.v)
            {
                String  type = args[0].getAsString();
                success = ctx.controller().hasAuthorisation( type );
            }
            result = FREObject.newObject(success);
        }
        catch (Exception e)
        {
            // If the cast, reading args[0] or the controller throws, result stays null instead of
            // false.
            com.elsarix.extension.camera.utils.Errors.handleException(e);
        }
        return result;
    }

}
