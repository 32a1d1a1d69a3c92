/*
 * Reports whether the current activity's launch intent carries the boolean extra "autoStart" set
 * to true. An intent without that extra counts as false. No ctx.v check is made. Any exception
 * goes to Errors.handleException, and the result is null.
 */
package com.elsarix.extension.application.functions.autostart;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.utils.Errors;

public class WasAutoStartedFunction implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {

        FREObject result = null;

        try
        {
            Activity activity = context.getActivity();
            // getIntent gives the intent that started the activity, or the last one set with
            // setIntent.
            Intent launchIntent = activity.getIntent();
            boolean wasAutoStarted = launchIntent.getBooleanExtra("autoStart", false);

            result = FREObject.newObject( wasAutoStarted );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }

        return result;
    }

}
