/*
 * Returns the status bar height from the context's display() helper as an integer.
 */
package com.elsarix.extension.application.functions.display;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class GetStatusBarHeightFunction 
    implements FREFunction
{
    public GetStatusBarHeightFunction() {
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        // A height of 0 is returned whenever the v flag is false and the display lookup is
        // skipped.
        int height = 0;
        try {
            ApplicationContext exContext = (ApplicationContext) context;
            if(exContext.v) {
              height = exContext.display().getStatusBarHeight(); 
            }
            result = FREObject.newObject(height);
        } catch (Exception e) {
            // Unlike most handlers here, this one passes the context along with the exception, and
            // result stays null on failure.
            Errors.handleException(context, e);
        }

        return result;
    }
}
