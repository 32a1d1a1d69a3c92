/*
 * Reports whether a screen reader is active by querying the system AccessibilityManager. The
 * answer goes back to the caller as a boolean.
 */
package com.elsarix.extension.application.functions.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class VoiceOverEnabledFunction
        implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {
        FREObject result = null;
        try
        {
            // Stays false when ctx.v is false, so the caller gets false rather than null.
            boolean voiceOverEnabled = false;
            ApplicationContext ctx = (ApplicationContext) context;
            if (ctx.v)
            {
                AccessibilityManager am = (AccessibilityManager)ctx.getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
                boolean isAccessibilityEnabled = am.isEnabled();
                boolean isTalkBackEnabled = am.isTouchExplorationEnabled();
                // Both flags must be true, because accessibility can be enabled for services that
                // do not turn on touch exploration; enabled true with exploration false gives
                // false.
                voiceOverEnabled = (isAccessibilityEnabled && isTalkBackEnabled);
            }
            result = FREObject.newObject(voiceOverEnabled);
        }
        catch (Exception e)
        {
            Errors.handleException (e);
        }
        return result;
    }

}
