/*
 * Owns the system Vibrator and the set of feedback generators for one extension context. The
 * constructor fetches the Vibrator from the activity, and vibrate and cancel drive it directly.
 * createFeedbackGenerator registers a FeedbackGenerator under a new random identifier, which
 * getFeedbackGenerator later resolves. canVibrate and canProvideFeedback both defer to
 * isSupported. dispose releases the generators, stops vibration and drops the map and context, so
 * it must come last.
 */
package com.elsarix.extension.vibration.controller;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.vibration.utils.Errors;
import com.elsarix.extension.vibration.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VibrationController
        extends ActivityStateListener
{
    public static final String TAG = VibrationController.class.getSimpleName();


    public VibrationController( IExtensionContext extContext )
    {
        _extContext = extContext;
        _generators = new HashMap<>();
        // Fetched once here, and every later call uses this same Vibrator instance.
        vibrator = (Vibrator) _extContext.getActivity().getSystemService( Context.VIBRATOR_SERVICE );
    }


    public boolean isSupported()
    {
        // Devices below API 14 report unsupported without querying the hardware.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH )
        {
            return false;
        }
        return vibrator.hasVibrator();
    }


    public void dispose()
    {
        // Each registered generator is disposed before the map is dropped.
        for( Map.Entry<String, FeedbackGenerator> entry : _generators.entrySet() )
        {
            entry.getValue().dispose();
        }
        if( this.vibrator != null )
        {
            // Stops any vibration still running, including a repeating waveform.
            this.vibrator.cancel();
        }
        // With the map cleared, dispose must be the last call on this controller.
        _generators = null;
        _extContext = null;
    }

    public Vibrator vibrator = null;


    ////////////////////////////////////////////////////////
    //
    //  VIBRATION
    //
    ////////////////////////////////////////////////////////

    public boolean canVibrate()
    {
        return isSupported();
    }


    /**
     * A non-null pattern wins and duration is ignored; otherwise the device vibrates once for
     * duration milliseconds. Returns true once the request is handed to the Vibrator, and false if
     * there is no Vibrator or the call throws.
     */
    public boolean vibrate( int duration, long[] pattern, int repeat )
    {
        try
        {
            if( this.vibrator != null )
            {
                // API 26 and later take a VibrationEffect, while older levels use the direct
                // vibrate overloads.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                {
                    VibrationEffect effect;
                    if( pattern != null )
                    {
                        Logger.d( TAG, "vibration effect with specified pattern" );
                        // The pattern alternates off and on times in milliseconds, starting with
                        // off. repeat is the index to loop from, or -1 to play once. For example,
                        // {0, 100, 50, 100} with -1 buzzes twice for 100 ms with a 50 ms gap.
                        effect = VibrationEffect.createWaveform( pattern, repeat );
                    }
                    else
                    {
                        Logger.d( TAG, "vibration effect for duration: %d", duration );
                        effect = VibrationEffect.createOneShot( duration, VibrationEffect.DEFAULT_AMPLITUDE );
                    }
                    this.vibrator.vibrate( effect );
                }
                else
                {
                    if( pattern != null )
                    {
                        Logger.d( TAG, "vibrating with specified pattern" );
                        this.vibrator.vibrate( pattern, repeat );
                    }
                    else
                    {
                        Logger.d( TAG, "vibrating for duration: %d", duration );
                        this.vibrator.vibrate( duration );
                    }
                }
                return true;
            }
            else
            {
                Logger.d( TAG, "vibrator is null!" );
            }

        }
        catch( Exception e ) { Errors.handleException( e ); }
        return false;
    }


    public boolean cancel()
    {
        try
        {
            vibrator.cancel();
            return true;
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return false;
    }


    ////////////////////////////////////////////////////////
    //
    //  FEEDBACK GENERATORS
    //
    ////////////////////////////////////////////////////////

    public boolean canProvideFeedback()
    {
        return isSupported();
    }


    public String createFeedbackGenerator( String type )
    {
        Logger.d( TAG, "createFeedbackGenerator( %s )", type );

        // A random UUID keys the generator, so identifiers from separate calls do not collide in
        // practice.
        final String identifier = UUID.randomUUID().toString();
        final FeedbackGenerator generator = new FeedbackGenerator( _extContext, type, identifier );
        _generators.put( identifier, generator );
        return identifier;
    }


    public FeedbackGenerator getFeedbackGenerator( String identifier )
    {
        Logger.d( TAG, "getFeedbackGenerator( %s )", identifier );
        // An unknown identifier gives null, and callers check for that before use.
        if( _generators.containsKey(identifier) )
        {
            return _generators.get(identifier);
        }
        return null;
    }



    ////////////////////////////////////////////////////////
    //
    //  VARIABLES
    //
    ////////////////////////////////////////////////////////

    private IExtensionContext _extContext;
    private HashMap<String, FeedbackGenerator> _generators;



}
