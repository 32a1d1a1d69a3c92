/*
 * Returns to the caller the deactivate code held by the controller's lifecycle listener, as a
 * string FREObject.
 */
package com.elsarix.extension.application.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class GetDeactivateCodeFunction
        implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {
        FREObject result = null;
        try
        {
            // A failed cast, or a null controller or listener along this chain, throws into the
            // catch and leaves result null.
            String deactivateCode = ((ApplicationContext) context).controller().getLifecycleListener().getDeactivateCode();
            result = FREObject.newObject (deactivateCode);
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
        }
        return result;
    }

}
