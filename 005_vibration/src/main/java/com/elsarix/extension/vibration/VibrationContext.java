/*
 * Maps the runtime-facing function names to fresh function objects and keeps the single
 * VibrationController those functions reach through controller(). The controller is built on first
 * request, released and cleared in dispose(), and rebuilt if requested again afterwards. Status
 * events leave through dispatchEvent, which queues them on the runtime asynchronously and swallows
 * any exception.
 */
package com.elsarix.extension.vibration;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.vibration.controller.VibrationController;
import com.elsarix.extension.vibration.functions.CanProvideFeedbackFunction;
import com.elsarix.extension.vibration.functions.CanVibrateFunction;
import com.elsarix.extension.vibration.functions.CancelFunction;
import com.elsarix.extension.vibration.functions.ImplementationFunction;
import com.elsarix.extension.vibration.functions.IsSupportedFunction;
import com.elsarix.extension.vibration.functions.VersionFunction;
import com.elsarix.extension.vibration.functions.VibrateFunction;
import com.elsarix.extension.vibration.functions.feedbackgenerator.CreateFunction;
import com.elsarix.extension.vibration.functions.feedbackgenerator.PerformFeedbackFunction;
import com.elsarix.extension.vibration.functions.feedbackgenerator.PrepareFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * FRE context handed to every native function; it owns one lazily created vibration controller
 * that all functions share until dispose.
 */
public class VibrationContext
		extends FREContext
		implements IExtensionContext
{
	public static String TAG 			= VibrationContext.class.getSimpleName();
	public static String VERSION 		= "1.0";
	public static String IMPLEMENTATION = "Android";

	/**
	 * Public, mutable and true by default; nothing in this class reads it.
	 */
	public  boolean v = true;

	public VibrationContext()
	{
	}

	@Override
	public void dispose()
	{
		// There is nothing to release when no function ever asked for the controller. Clearing the
		// field lets a later controller() call build a new one.
		if (_controller != null)
		{
			_controller.dispose();
			_controller = null;
		}
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// Each call makes a new map and new function objects. The keys are the exact names callers
		// invoke, such as "vibrate" or "feedbackGenerator_create".
		Map<String, FREFunction> functionMap = new HashMap<>();

		functionMap.put( "isSupported",							new IsSupportedFunction() );
		functionMap.put( "version",								new VersionFunction() );
		functionMap.put( "implementation",						new ImplementationFunction() );

		functionMap.put( "canVibrate",							new CanVibrateFunction() );
		functionMap.put( "vibrate",								new VibrateFunction() );
		functionMap.put( "cancel",								new CancelFunction() );

		functionMap.put( "canProvideFeedback",					new CanProvideFeedbackFunction() );
		functionMap.put( "feedbackGenerator_create",			new CreateFunction() );
		functionMap.put( "feedbackGenerator_prepare",			new PrepareFunction() );
		functionMap.put( "feedbackGenerator_performFeedback",	new PerformFeedbackFunction() );

		return functionMap;
	}


	///	VIBRATION

	private VibrationController _controller = null;

	public VibrationController controller()
	{
		// The first use creates the controller with this context. Every later caller gets that
		// same instance until dispose() clears it.
		if (_controller == null)
		{
			_controller = new VibrationController( this );
		}
		return _controller;
	}


	///	event dispatching

	@Override
	public void dispatchEvent( String code, String data )
	{
		try
		{
			// The code becomes the status event's code and data becomes its level; delivery
			// happens later on the runtime's side rather than during this call.
			dispatchStatusEventAsync( code, data );
		}
		catch (Exception e)
		{
			// event dispatch failures are ignored
		}
	}

}
