/*
 * Passes one layout mode string to the display() helper and returns its boolean result. The result
 * is false when the v flag is false and null if anything throws.
 */
package com.elsarix.extension.application.functions.display;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class SetLayoutModeFunction 
    implements FREFunction
{
    public SetLayoutModeFunction() {
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            boolean success = false;
            ApplicationContext exContext = (ApplicationContext) context;
            if(exContext.v) {
              // args[0] must be a string; a missing or non-string argument throws before the
              // helper is called, leaving result null.
              final String mode = args[0].getAsString();
              success = exContext.display().setLayoutMode(mode);
            }
            result = FREObject.newObject(success);
        } catch (Exception e) {
            Errors.handleException(e);
        }

        return result;
    }
}
