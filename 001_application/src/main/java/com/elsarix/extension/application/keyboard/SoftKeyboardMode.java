/*
 * String values that SoftKeyboard.setAdjustMode accepts; any other string falls back to
 * unspecified adjustment.
 */
package com.elsarix.extension.application.keyboard;

public class SoftKeyboardMode
{

    public static final String ADJUST_RESIZE = "adjust_resize";
    public static final String ADJUST_PAN    = "adjust_pan";
    public static final String ADJUST_NONE   = "adjust_none";

}
