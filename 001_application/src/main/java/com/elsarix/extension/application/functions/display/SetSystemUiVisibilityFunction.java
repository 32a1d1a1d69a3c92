/*
 * Applies a set of system UI visibility flags, given as one integer, and returns whether the
 * display() helper reported success.
 */
package com.elsarix.extension.application.functions.display;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class SetSystemUiVisibilityFunction 
    implements FREFunction
{
    public SetSystemUiVisibilityFunction() {
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            boolean success = false;
            ApplicationContext exContext = (ApplicationContext) context;
            if(exContext.v) {
              // The flags arrive as a single combined integer and are passed on unchanged; a
              // missing argument throws, and the call then returns null.
              final int flags = args[0].getAsInt();
              success = exContext.display().setSystemUiVisibility(flags);
            }
            result = FREObject.newObject(success);
        } catch (Exception e) {
            Errors.handleException(e);
        }

        return result;
    }
}
