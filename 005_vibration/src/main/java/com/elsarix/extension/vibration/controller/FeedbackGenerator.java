/*
 * Wraps one haptic-feedback request bound to a type string and an identifier. performFeedback
 * looks up the activity's content root view and asks it for a haptic effect whose constant is
 * chosen from the type. prepare only logs, and dispose does nothing. Any exception from the lookup
 * or the haptic call goes to Errors.handleException instead of reaching the caller.
 */
package com.elsarix.extension.vibration.controller;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.vibration.utils.Errors;
import com.elsarix.extension.vibration.utils.Logger;

public class FeedbackGenerator
{
    public static final String TAG = FeedbackGenerator.class.getSimpleName();


    public FeedbackGenerator( IExtensionContext extContext, String type, String identifier )
    {
        _extContext = extContext;
        _identifier = identifier;
        _type = type;
    }


    public void dispose()
    {
    }


    ////////////////////////////////////////////////
    //
    //  PUBLIC  METHODS
    //
    ////////////////////////////////////////////////

    public void prepare()
    {
        Logger.d( TAG, "prepare()" );
    }


    public void performFeedback()
    {
        Logger.d( TAG, "performFeedback()" );
        try
        {
                // android.R.id.content is the root of the activity's content layout, so the
                // feedback is issued on the top-level content view.
                final View rootView = _extContext.getActivity().findViewById( android.R.id.content );
                rootView.performHapticFeedback( getFeedbackType() );
        }
        catch (Exception e) { Errors.handleException(e); }
    }


    /**
     * Maps the generator type to a haptic feedback constant.
     */
    private int getFeedbackType()
    {
        // A type outside the four cases, such as "swipe", falls to KEYBOARD_TAP. A null type makes
        // the switch throw, and performFeedback catches that exception.
        switch (_type)
        {
            case "tap":
                return HapticFeedbackConstants.KEYBOARD_TAP;

            case "click":
                return HapticFeedbackConstants.CONTEXT_CLICK;

            case "key":
                return  HapticFeedbackConstants.VIRTUAL_KEY;

            case "long_press":
                return HapticFeedbackConstants.LONG_PRESS;

            default:
                return HapticFeedbackConstants.KEYBOARD_TAP;
        }
    }


    ////////////////////////////////////////////////
    //
    //  VARIABLES
    //
    ////////////////////////////////////////////////

    private IExtensionContext _extContext;
    private String _identifier;
    private String _type;


}
