/*
 * Reports support as true exactly when the device runs API level 14 (Ice Cream Sandwich) or
 * higher; a wrong-thread exception while creating the result yields null instead.
 */
package com.elsarix.extension.application.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsSupportedFunction
        implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] passedArgs )
    {
        FREObject result = null;
        try
        {
            result = FREObject.newObject(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        } catch (FREWrongThreadException e)
        {
        }

        return result;
    }

}
