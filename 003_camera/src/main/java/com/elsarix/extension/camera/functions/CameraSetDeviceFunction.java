/*
 * Native function that ignores its arguments and the context and returns false to the ActionScript
 * caller; if creating that value throws, the exception goes to Errors.handleException and null is
 * returned.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.utils.Errors;

public class CameraSetDeviceFunction implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {

        FREObject result = null;
        try
        {

            result = FREObject.newObject( false );

        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }

        return result;
    }

}
