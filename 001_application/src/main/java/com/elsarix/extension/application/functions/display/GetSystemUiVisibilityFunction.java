/*
 * Reads the current system UI visibility flags through the display() helper and returns them as
 * one integer. If the cast or the lookup throws, the exception goes to the handler and null is
 * returned.
 */
package com.elsarix.extension.application.functions.display;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class GetSystemUiVisibilityFunction 
    implements FREFunction
{
    public GetSystemUiVisibilityFunction() {
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            // Starts at 0, so a skipped lookup (v flag false) returns a value with no flags set.
            int flags = 0;
            ApplicationContext exContext = (ApplicationContext) context;
            if(exContext.v) {
               flags = exContext.display().getSystemUiVisibility();
            }
            result = FREObject.newObject(flags);
        } catch (Exception e) {
            Errors.handleException(e);
        }

        return result;
    }
}
