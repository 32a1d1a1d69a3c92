/*
 * Passes an integer navigation bar style to the display() helper and returns whether it succeeded,
 * or false when the v flag is false.
 */
package com.elsarix.extension.application.functions.display;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class SetNavigationBarStyleFunction 
    implements FREFunction
{
    public SetNavigationBarStyleFunction() {
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            boolean success = false;
            ApplicationContext exContext = (ApplicationContext) context;
            if(exContext.v) {
              // No range check is made here; the integer is handed to the helper exactly as given.
              final int mode = args[0].getAsInt();
              success = exContext.display().setNavigationBarStyle(mode);
            }
            result = FREObject.newObject(success);
        } catch (Exception e) {
            // The exception is reported together with the context, and the caller then receives
            // null.
            Errors.handleException(context, e);
        }

        return result;
    }
}
