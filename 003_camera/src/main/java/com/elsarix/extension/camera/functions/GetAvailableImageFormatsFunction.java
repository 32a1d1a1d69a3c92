/*
 * Native function that reports the supported still-image formats. The list holds only "jpeg",
 * whatever the context or arguments.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.utils.Errors;

public class GetAvailableImageFormatsFunction implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {

        FREArray result = null;
        try
        {
            final String JPEG = "jpeg";

            FREObject formatString = FREObject.newObject( JPEG );
            // A String-typed vector of length one that is not fixed, so the caller may resize it.
            result = FREArray.newArray( "String", 1, false );
            result.setObjectAt( 0, formatString );

        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }

        return result;
    }

}
