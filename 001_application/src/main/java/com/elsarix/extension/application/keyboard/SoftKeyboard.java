/*
 * Keeps a KeyboardMonitor alive across the activity lifecycle and turns its measurements into AIR
 * events. Monitors are created only by restartKeyboardMonitor, on the main thread after a 100 ms
 * delay, with further retries until construction succeeds. Pause closes the monitor; resume, a
 * configuration change or a getter call with no monitor rebuilds it. Size callbacks become
 * activate and deactivate events, and the getters return the monitor's stored bounds or a
 * fallback.
 */
package com.elsarix.extension.application.keyboard;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.application.events.SoftKeyboardEvent;
import com.elsarix.extension.application.utils.Errors;
import com.elsarix.extension.application.utils.Logger;

public class SoftKeyboard
        extends ActivityStateListener
        implements KeyboardMonitor.KeyboardSizeChangeListener
{
    private static final String TAG = SoftKeyboard.class.getSimpleName();


    private IExtensionContext  _extContext;
    private KeyboardMonitor    _keyboardMonitor;

    /**
     * Last system UI flags, seeded from the decor view; each newly built monitor gets them before
     * start so its XOR check has a baseline.
     */
    private int _keyboardMonitorVisibility;
    private final Handler _handler;



    public SoftKeyboard( IExtensionContext extContext )
    {
        super();

        _extContext = extContext;
        _handler = new Handler( Looper.getMainLooper() );


        //  Setup initial keyboard visibility monitoring state - the visibility is used as part of
        //  the calculation for the keyboard size.
        _keyboardMonitorVisibility = _extContext.getActivity().getWindow().getDecorView().getSystemUiVisibility();

        restartKeyboardMonitor();
    }


    /**
     * Closes the monitor and cancels pending rebuilds and retries, so no runnable recreates a
     * monitor after _extContext is nulled.
     */
    public void dispose()
    {
        if (_keyboardMonitor != null)
        {
            _keyboardMonitor.close();
            _keyboardMonitor = null;
        }
        if ( _extContext != null )
        {
        }
        _handler.removeCallbacksAndMessages( null );
        _extContext = null;
    }


    /**
     * Maps a SoftKeyboardMode string to the window's soft input mode. adjust_none sets the resize
     * and pan flags together, and any other string, including null, selects unspecified. Always
     * returns true.
     */
    public boolean setAdjustMode( String mode )
    {
        Logger.d(TAG, "setAdjustMode( %s )", mode );
        if (SoftKeyboardMode.ADJUST_RESIZE.equals(mode))
        {
            _extContext.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        else if (SoftKeyboardMode.ADJUST_PAN.equals(mode))
        {
            _extContext.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        else if (SoftKeyboardMode.ADJUST_NONE.equals(mode))
        {
            _extContext.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        else
        {
            _extContext.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        }
        return true;
    }


    /**
     * With no monitor this schedules a rebuild and returns 0; the rebuild is delayed, so this call
     * never sees its result. An exception is passed to Errors.handleException and also yields 0.
     */
    public int getKeyboardWidth()
    {
        try
        {
            if (_keyboardMonitor != null)
            {
                return _keyboardMonitor.getKeyboardWidth();
            }

            restartKeyboardMonitor();
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }

        return 0;
    }


    /**
     * Same pattern, but the fallback is -1, which sets the no-monitor case apart from a measured
     * height of 0.
     */
    public int getKeyboardHeight()
    {
        try
        {
            if ( _keyboardMonitor != null )
            {
                return _keyboardMonitor.getKeyboardHeight();
            }

            restartKeyboardMonitor();
        }
        catch ( Exception e )
        {
            Errors.handleException( e );
        }

        return -1;
    }


    /**
     * Falls back to 0 like the width.
     */
    public int getKeyboardX()
    {
        try
        {
            if ( _keyboardMonitor != null )
            {
                return _keyboardMonitor.getKeyboardX();
            }

            restartKeyboardMonitor();
        }
        catch ( Exception e )
        {
            Errors.handleException( e );
        }

        return 0;
    }


    /**
     * Falls back to -1 like the height.
     */
    public int getKeyboardY()
    {
        try
        {
            if ( _keyboardMonitor != null )
            {
                return _keyboardMonitor.getKeyboardY();
            }

            restartKeyboardMonitor();
        }
        catch ( Exception e )
        {
            Errors.handleException( e );
        }

        return -1;
    }


    /**
     * Closes any current monitor at once, then cancels everything pending on this handler, so
     * repeated calls collapse into one rebuild 100 ms later. If construction or start throws, the
     * monitor is dropped and a full restart is posted 500 ms later. Retries therefore repeat about
     * every 600 ms until one succeeds or dispose cancels them.
     */
    private void restartKeyboardMonitor()
    {
        if ( _keyboardMonitor != null )
        {
            _keyboardMonitor.close();
            _keyboardMonitor = null;
        }

        _handler.removeCallbacksAndMessages(null);
        _handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Skips creation if a monitor somehow already exists when the delayed run
                    // fires.
                    if ( _keyboardMonitor == null )
                    {
                        _keyboardMonitor = new KeyboardMonitor( _extContext.getActivity() );
                        _keyboardMonitor.setKeyboardHeightListener( SoftKeyboard.this );
                        _keyboardMonitor.updateSystemUiVisibility( _keyboardMonitorVisibility );

                        _keyboardMonitor.start();
                    }
                }
                catch ( Exception e )
                {
                    _keyboardMonitor = null;
                }

                if ( _keyboardMonitor == null )
                {
                    _handler.postDelayed( new Runnable() {
                        @Override
                        public void run()
                        {
                            restartKeyboardMonitor();
                        }
                    }, 500);
                }
            }
        }, 100);
    }






    //
    //  KEYBOARD HEIGHT LISTENER
    //

    private boolean _keyboardActive = false;

    /**
     * Edge-triggered: an event is sent only when the height crosses between zero-or-less and
     * positive. Repeated callbacks in the same state, or a visible keyboard changing size, send
     * nothing. Example: heights 0, 800, 760, 0 give one activate (at 800) and one deactivate.
     */
    @Override
    public void onKeyboardSizeChanged( Rect keyboardBounds, int orientation )
    {
        Logger.d( TAG, "onKeyboardSizeChanged( %d, %d )", keyboardBounds.height(), orientation );
        if ( !_keyboardActive && keyboardBounds.height() > 0 )
        {
            _keyboardActive = true;
            _extContext.dispatchEvent("softKeyboardActivate", SoftKeyboardEvent.formatForEvent());
        }
        else if ( _keyboardActive && keyboardBounds.height() <= 0 )
        {
            _keyboardActive = false;
            _extContext.dispatchEvent("softKeyboardDeactivate", SoftKeyboardEvent.formatForEvent());
        }
    }








    //
    //  ACTIVITY LISTENER
    //

    @Override
    public void onPause()
    {
        // Closing removes the popup and listener; nothing rebuilds the monitor until resume or a
        // getter call.
        Logger.d( TAG, "onPause()" );
        if (_keyboardMonitor != null)
        {
            _keyboardMonitor.close();
            _keyboardMonitor = null;
        }
    }


    @Override
    public void onResume()
    {
        Logger.d( TAG, "onResume()" );
        restartKeyboardMonitor();
    }


    /**
     * A configuration change rebuilds the monitor so that a fresh popup measures against the new
     * layout.
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        Logger.d( TAG, "onConfigurationChanged()" );
        restartKeyboardMonitor();
    }


    /**
     * Stored even when no monitor exists, so the next rebuild applies it.
     */
    public void updateSystemUiVisibility( int visibility )
    {
        Logger.d( TAG, "updateSystemUiVisibility( %16s )", Integer.toBinaryString( visibility ) );
        _keyboardMonitorVisibility = visibility;
        if (_keyboardMonitor != null)
        {
            _keyboardMonitor.updateSystemUiVisibility(visibility);
        }
    }

}
