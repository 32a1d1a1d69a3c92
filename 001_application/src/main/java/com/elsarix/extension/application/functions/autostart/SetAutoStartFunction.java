/*
 * Stores the boolean passed in args[0] as the auto-start flag. It uses the same private
 * "com.elsarix.Application" preferences and "isAutoStartEnabled" key that
 * IsAutoStartEnabledFunction reads. It returns true once the editor has committed. When ctx.v is
 * false nothing is stored and false is returned. Any exception, such as a missing args[0], goes to
 * Errors.handleException, and the result is null.
 */
package com.elsarix.extension.application.functions.autostart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class SetAutoStartFunction implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {

        FREObject result = null;

        try
        {
            ApplicationContext ctx = (ApplicationContext) context;
            boolean success = false;

            if (ctx.v)
            {
                // The argument is read before the preferences are opened, so a bad argument throws
                // before anything is written.
                boolean isAutoStartEnabled = args[0].getAsBool();

                Activity activity = context.getActivity();
                SharedPreferences sharedPreferences = activity.getSharedPreferences("com.elsarix.Application", Context.MODE_PRIVATE);
                Editor preferencesEditor = sharedPreferences.edit();

                preferencesEditor.putBoolean("isAutoStartEnabled", isAutoStartEnabled );
                // commit, unlike apply, writes to storage before returning, so a following read
                // sees the new value.
                preferencesEditor.commit();

                success = true;
            }

            result = FREObject.newObject( success );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }

        return result;
    }

}
