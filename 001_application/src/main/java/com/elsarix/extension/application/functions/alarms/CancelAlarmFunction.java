/*
 * Rebuilds an Alarm from the properties of the ActionScript object in the first argument and
 * passes it to the alarm manager's cancelAlarm, returning whether that succeeded.
 */
package com.elsarix.extension.application.functions.alarms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.alarms.Alarm;
import com.elsarix.extension.application.utils.Errors;

public class CancelAlarmFunction
        implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {
        FREObject result = null;
        try
        {
            // Stays false when ctx.v is false, so only an exception leaves result null.
            boolean success = false;
            ApplicationContext ctx = (ApplicationContext) context;
            if (ctx.v)
            {
                // All six properties are read before cancelling; if any is absent or cannot be
                // converted, the exception skips cancelAlarm and result stays null.
                Alarm alarm         = new Alarm();
                alarm.id                    = args[0].getProperty( "id" ).getAsInt();
                // interval and timestamp arrive as Numbers, so they are read as doubles and cast
                // to long, which truncates toward zero; 1500.9 becomes 1500.
                alarm.interval              = (long) args[0].getProperty( "interval" ).getAsDouble();
                alarm.timestamp             = (long) args[0].getProperty( "timestamp" ).getAsDouble();
                alarm.data                  = args[0].getProperty( "data" ).getAsString();
                alarm.isExact               = args[0].getProperty( "isExact" ).getAsBool();
                alarm.willLaunchApplication = args[0].getProperty( "willLaunchApplication" ).getAsBool();

                success = ctx.controller().alarmManager().cancelAlarm(alarm );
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
