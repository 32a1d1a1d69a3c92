/*
 * Reads the auto-start flag from the private "com.elsarix.Application" shared preferences and
 * returns it as a boolean. A key that was never written reads as false, so the flag is off until
 * SetAutoStartFunction stores it. No ctx.v check is made. A failure while wrapping the value is
 * logged under TAG, and null is returned.
 */
package com.elsarix.extension.application.functions.autostart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class IsAutoStartEnabledFunction implements FREFunction {

    public static String TAG = "com.elsarix.extension.application.functions.IsAutoStartEnabledFunction";

    @Override
    public FREObject call( FREContext context, FREObject[] args ){

        FREObject result = null;

        Activity activity = context.getActivity();
        // The file name and mode must match SetAutoStartFunction.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("com.elsarix.Application", Context.MODE_PRIVATE);

        // The key "isAutoStartEnabled" must be spelled exactly as in SetAutoStartFunction, or the
        // default false is always read.
        boolean isAutoStartEnabled = sharedPreferences.getBoolean("isAutoStartEnabled", false);
        try{
            result = FREObject.newObject( isAutoStartEnabled );

        }
        catch( Exception e ){
            Log.d( TAG, e.getMessage() );

        }

        return result;
    }
}
