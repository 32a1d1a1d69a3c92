/*
 * Gathers device identity into one runtime Object: Build brand, manufacturer, device, model and
 * product, a YearClass estimate, an empty name, and a phone number only when the controller
 * reports access. Each stage has its own guard. A YearClass failure leaves yearClass at 0, and a
 * telephony failure just omits phone. Only an error while building the base object is reported
 * with the context.
 */
package com.elsarix.extension.application.functions.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;
import com.elsarix.extension.application.utils.Logger;
import com.facebook.device.yearclass.YearClass;

public class PropertiesFunction implements FREFunction
{
	public static final String TAG = PropertiesFunction.class.getSimpleName();

	public PropertiesFunction()
	{
	}
	
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		
		try
		{
			result = FREObject.newObject( "Object", null);

			// Year Class
			
			int yearClass = 0;
			try
			{
				// YearClass.get is given the application context; on an exception the default of 0
				// is kept and the error is reported without the context.
				yearClass = YearClass.get( context.getActivity().getApplicationContext() );
			}
			catch (Exception e)
			{
				Errors.handleException(e);
			}
            
			result.setProperty("name", 			FREObject.newObject( "" ));
			result.setProperty("brand", 		FREObject.newObject( android.os.Build.BRAND ));
			result.setProperty("manufacturer",	FREObject.newObject( android.os.Build.MANUFACTURER ));
			result.setProperty("device",		FREObject.newObject( android.os.Build.DEVICE ));
			result.setProperty("model",			FREObject.newObject( android.os.Build.MODEL ));
			result.setProperty("yearClass",		FREObject.newObject( yearClass ));
			result.setProperty("product",		FREObject.newObject( android.os.Build.PRODUCT ));
			
			try
			{
				ApplicationContext ctx = (ApplicationContext)context;
				// Without access the phone property is never set, so callers must treat it as
				// optional.
				if (!ctx.controller().hasAccess())
				{
					Logger.d( TAG, "Phone: Permission not granted for reading phone state" );
				}
				else
				{
					Logger.d( TAG, "Phone: Has permission" );
					
					TelephonyManager tMgr = (TelephonyManager)context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
					String phone = tMgr.getLine1Number();
					Logger.d( TAG, "phone=%s", phone );
					// getLine1Number can return null, and that is sent on as an empty string here.
					result.setProperty("phone",		FREObject.newObject( phone != null ? phone : "" ));
				}
			}
			catch (Throwable e) {} // stop the exception being thrown...
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		
		return result;
	}
	
}
