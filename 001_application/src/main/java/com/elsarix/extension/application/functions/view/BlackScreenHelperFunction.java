/*
 * Forwards an AIR call to the view controller's blackScreenHelper when the context's v field is
 * true; arguments are ignored, null is always returned, and any exception, such as a failed
 * context cast, is silently dropped.
 */
package com.elsarix.extension.application.functions.view;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;

public class BlackScreenHelperFunction
        implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        try
        {
            ApplicationContext applicationContext = (ApplicationContext) context;
            if ( applicationContext.v )
            {
                applicationContext.controller().view().blackScreenHelper();
            }
        }
        catch (Exception e)
        {
        }
        return null;
    }

}
