/*
 * Ignores its arguments and always answers false, so callers asking to hide the status bar see it
 * refused; null comes back only on a wrong-thread exception.
 */
package com.elsarix.extension.application.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class SetStatusBarHiddenFunction
        implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            // Hiding the status bar is not supported on this platform
            result = FREObject.newObject(false);
        } catch (FREWrongThreadException e)
        {
        }

        return result;
    }

}
