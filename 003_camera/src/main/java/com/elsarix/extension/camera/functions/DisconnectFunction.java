/*
 * Native function that asks the context's controller to disconnect and returns its success flag as
 * a Boolean; the passed arguments are not read.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.utils.Errors;

public class DisconnectFunction implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] passedArgs)
    {

        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;
            boolean success = false;
            // With ctx.v false nothing is disconnected and false is returned.
            if (ctx.v)
            {
                success = ctx.controller().disconnect();
            }
            result = FREObject.newObject( success );

        }
        catch (Exception e)
        {
            // On failure the result stays null.
            Errors.handleException( context, e );
        }

        return result;
    }

}
