/*
 * Asks the controller's settings to open the settings screen and returns the success flag it
 * reports. No arguments are read. When ctx.v is false nothing is opened and false is returned.
 */
package com.elsarix.extension.application.functions.settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class OpenSettingsScreenFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            boolean success = false;
            ApplicationContext ctx = (ApplicationContext) context;
            if (ctx.v)
            {
                success = ctx.controller().settings().openSettingsScreen();
            }
            result = FREObject.newObject( success );
        }
        catch (Exception e)
        {
            // A thrown exception is passed to Errors together with the context and leaves result
            // null.
            Errors.handleException( context, e );
        }
        return result;
    }

}
