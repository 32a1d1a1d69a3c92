/*
 * Reports whether the controller's alarm manager supports alarms, answering false when ctx.v is
 * false.
 */
package com.elsarix.extension.application.functions.alarms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.application.ApplicationContext;

public class IsSupportedFunction
        implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] passedArgs )
    {
        FREObject result = null;
        try
        {
            boolean isSupported = false;

            ApplicationContext ctx = (ApplicationContext) context;
            if (ctx.v)
            {
                isSupported = ctx.controller().alarmManager().isSupported();
            }
            result = FREObject.newObject(isSupported);
        } catch (FREWrongThreadException e)
        {
        }

        return result;
    }

}
