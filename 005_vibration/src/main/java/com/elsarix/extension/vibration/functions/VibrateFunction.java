/*
 * Native function that reads a duration, an optional pattern array and a repeat index from the
 * runtime arguments. It passes them to the controller's vibrate and returns the success flag as a
 * boolean.
 */
package com.elsarix.extension.vibration.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.vibration.VibrationContext;
import com.elsarix.extension.vibration.utils.Errors;

public class VibrateFunction implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject	returnValue	= null;
	
		try
		{
			VibrationContext _context = (VibrationContext) context;

            int duration = args[0].getAsInt();
            long[] pattern = null;
            int  repeat = -1;

            // The pattern is read only when a second argument is present and not null. In that
            // case the third argument supplies the repeat index; otherwise repeat stays -1 and the
            // pattern plays once.
            if( args.length > 1 && args[1] != null )
            {
                repeat = args[2].getAsInt();
                FREArray array = (FREArray) args[1];
                pattern = new long[(int) array.getLength()];
                for( int i = 0; i < array.getLength(); i++ )
                {
                    FREObject element = array.getObjectAt(i);
                    // Each element is read as an int and widened to long.
                    pattern[i] = element.getAsInt();
                }
            }

            boolean success = _context.controller().vibrate( duration, pattern, repeat );
            returnValue = FREObject.newObject( success );
		}
		catch (Exception e) { Errors.handleException(context, e); }
		
		return returnValue;
	}
	
}
