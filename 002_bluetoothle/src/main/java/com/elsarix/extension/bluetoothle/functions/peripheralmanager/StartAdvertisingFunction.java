/*
 * Starts advertising under a local name with a list of services. args[0] gives the name, each
 * element of the FREArray in args[1] is converted to a Service in index order, and the name and
 * list go to the peripheral manager's startAdvertising, whose boolean is returned.
 */
package com.elsarix.extension.bluetoothle.functions.peripheralmanager;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetoothle.BLEFREUtils;
import com.elsarix.extension.bluetoothle.BluetoothLEContext;
import com.elsarix.extension.bluetoothle.objects.Service;
import com.elsarix.extension.bluetoothle.utils.Errors;

import java.util.ArrayList;

public class StartAdvertisingFunction
        implements FREFunction
{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject result = null;
		try
		{
			BluetoothLEContext ctx = (BluetoothLEContext) context;
			boolean success = false;
			if (ctx.v)
			{
				String localName = args[ 0 ].getAsString();
				ArrayList<Service> services = new ArrayList<Service>();

				FREArray servicesObject = (FREArray) args[ 1 ];
				// An empty array gives an empty list, which is still passed on. Elements are not
				// deduplicated, so a service listed twice is passed twice.
				for (int i = 0; i < servicesObject.getLength(); i++)
				{
					services.add( BLEFREUtils.serviceFromFREObject( servicesObject.getObjectAt( i ) ) );
				}

				success = ctx.controller().peripheralManager().startAdvertising( localName, services );
			}
			result = FREObject.newObject( success );
		} catch (Exception e)
		{
			// If any element fails to convert, startAdvertising is never called and null is
			// returned.
			Errors.handleException( e );
		}

		return result;
	}
}
