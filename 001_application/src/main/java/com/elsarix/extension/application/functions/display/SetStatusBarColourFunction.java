/*
 * Sets the status bar colour and its opacity through the display() helper, taking an integer RGB
 * value and a separate alpha. It returns whether the helper reported success.
 */
package com.elsarix.extension.application.functions.display;

import android.graphics.Color;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class SetStatusBarColourFunction 
    implements FREFunction
{
    public SetStatusBarColourFunction() {
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            boolean success = false;
            ApplicationContext exContext = (ApplicationContext) context;
            if(exContext.v) {
              int colour = args[0].getAsInt();
              // The top byte is masked off and the colour is rebuilt as opaque from six hex
              // digits, so transparency can come only from args[1].
              final int c = 0x00FFFFFF & colour;
              final String hex = String.format("#%06X", c);
              colour = Color.parseColor(hex);
              double alpha = args[1].getAsDouble();
              // Alpha is clamped to the range 0 to 1: 1.5 becomes 1 and -0.2 becomes 0.
              if(alpha > 1) alpha = 1;
              if(alpha < 0) alpha = 0;
              success = exContext.display().setStatusBarColour(colour, alpha);
            }
            result = FREObject.newObject(success);
        } catch (Exception e) {
            Errors.handleException(e);
        }

        return result;
    }
}
