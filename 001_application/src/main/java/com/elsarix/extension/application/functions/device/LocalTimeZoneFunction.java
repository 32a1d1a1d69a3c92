/*
 * Describes the default Java time zone as a runtime Object with its ID, display name and raw UTC
 * offset; abbreviation is always an empty string. Errors go to the single-argument
 * Errors.handleException and leave the result null or partly filled.
 */
package com.elsarix.extension.application.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.utils.Errors;

import java.util.TimeZone;

public class LocalTimeZoneFunction implements FREFunction
{
    public LocalTimeZoneFunction()
    {
    }
    
    
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        
        try
        {
            result = FREObject.newObject( "Object", null);

            result.setProperty("id",                FREObject.newObject( TimeZone.getDefault().getID() ));
            result.setProperty("abbreviation",      FREObject.newObject( "" ));
            result.setProperty("description",       FREObject.newObject( TimeZone.getDefault().getDisplayName() ));
            // getRawOffset is in milliseconds and ignores daylight saving, so a zone at UTC+1
            // reports 3600000 all year round.
            result.setProperty("utcOffset",         FREObject.newObject( TimeZone.getDefault().getRawOffset() ));
        }
        catch (Exception e)
        {
            Errors.handleException(e);
        }
        
        return result;
    }
    
}
