/*
 * Forwards an integer status bar style to the display() helper and returns the helper's boolean
 * result, or false when the v flag is false.
 */
package com.elsarix.extension.application.functions.display;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class SetStatusBarStyleFunction 
    implements FREFunction
{
    public SetStatusBarStyleFunction() {
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            boolean success = false;
            ApplicationContext exContext = (ApplicationContext) context;
            if(exContext.v) {
              // Any integer is accepted here without a check; a missing argument throws instead.
              final int mode = args[0].getAsInt();
              success = exContext.display().setStatusBarStyle(mode);
            }
            result = FREObject.newObject(success);
        } catch (Exception e) {
            // The context is passed along with the exception, and the caller then receives null.
            Errors.handleException(context, e);
        }

        return result;
    }
}
