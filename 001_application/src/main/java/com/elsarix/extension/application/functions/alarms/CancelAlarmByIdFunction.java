/*
 * Cancels one alarm by the integer id in the first argument, through the controller's alarm
 * manager, and returns whether that succeeded.
 */
package com.elsarix.extension.application.functions.alarms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

public class CancelAlarmByIdFunction
        implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {
        FREObject result = null;
        try
        {
            // Stays false when ctx.v is false; the caller gets null only when an exception occurs.
            boolean success = false;
            ApplicationContext ctx = (ApplicationContext) context;
            if (ctx.v)
            {
                // If the argument cannot be read as an int, the exception skips the cancel and
                // leaves result null rather than false.
                int id = args[0].getAsInt();
                success = ctx.controller().alarmManager().cancelAlarm(id );
            }
            result = FREObject.newObject(success);
        }
        catch (Exception e)
        {
            Errors.handleException (e);
        }
        return result;
    }

}
