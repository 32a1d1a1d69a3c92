/*
 * Sets the navigation bar colour from an integer RGB value and returns whether the display()
 * helper reported success. The result is false when the v flag is false.
 */
package com.elsarix.extension.application.functions.display;

import android.graphics.Color;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class SetNavigationBarColourFunction 
    implements FREFunction
{
    public SetNavigationBarColourFunction() {
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            boolean success = false;
            ApplicationContext exContext = (ApplicationContext) context;
            if(exContext.v) {
              int colour = args[0].getAsInt();
              // The mask drops the top byte, so any alpha in the input is ignored; for example,
              // 0x80FF0000 becomes 0xFF0000.
              final int c = 0x00FFFFFF & colour;
              // Formatting as six hex digits and parsing back gives an opaque colour: "#FF0000"
              // parses to 0xFFFF0000.
              final String hex = String.format("#%06X", c);
              colour = Color.parseColor(hex);
              success = exContext.display().setNavigationBarColour(colour);
            }
            result = FREObject.newObject(success);
        } catch (Exception e) {
            Errors.handleException(e);
        }

        return result;
    }
}
