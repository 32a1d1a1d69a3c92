/*
 * Returns the user interface style string reported by the display() helper.
 */
package com.elsarix.extension.application.functions.display;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class UserInterfaceStyleFunction 
    implements FREFunction
{
    public UserInterfaceStyleFunction() {
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        // Set before the try, so "light" is returned when the v flag is false; if the lookup
        // throws, result stays null instead of "light".
        String mode = "light";
        try {
            ApplicationContext exContext = (ApplicationContext) context;
            if(exContext.v) {
              mode = exContext.display().userInterfaceStyle();
            }
            result = FREObject.newObject(mode);
        } catch (Exception e) {
            Errors.handleException(e);
        }

        return result;
    }
}
