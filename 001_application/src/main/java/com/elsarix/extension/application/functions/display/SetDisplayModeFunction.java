/*
 * Applies a display mode and a layout mode, both given as strings, through the display() helper.
 * It returns the helper's boolean result, or false when the v flag is false. Both modes go into a
 * single call, so the order of the two arguments matters.
 */
package com.elsarix.extension.application.functions.display;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class SetDisplayModeFunction 
    implements FREFunction
{
    public SetDisplayModeFunction() {
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            boolean success = false;
            ApplicationContext exContext = (ApplicationContext) context;
            if(exContext.v) {
              // Both strings must be present: a missing second argument throws, is caught below,
              // and the call returns null instead of false.
              final String displayMode = args[0].getAsString();
              final String layoutMode = args[1].getAsString();
              success = exContext.display().setDisplayMode(displayMode, layoutMode);
            }
            result = FREObject.newObject(success);
        } catch (Exception e) {
            Errors.handleException(e);
        }

        return result;
    }
}
