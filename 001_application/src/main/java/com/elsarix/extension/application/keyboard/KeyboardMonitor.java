/*
 * Measures where the soft keyboard sits in the window and reports it to a single listener. On
 * KitKat and later it shows a zero-width, full-height transparent popup that resizes with the
 * input method, and reads the keyboard's top from that popup's visible frame. On older versions it
 * watches the content view's first child and measures the AIR surface view instead. Every global
 * layout, plus one delayed pass after start, recomputes _keyboardBounds, which the getters read.
 * Call start once the activity window exists and close to detach; both branch on the same API
 * level as the constructor.
 */
package com.elsarix.extension.application.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.application.R;
import com.elsarix.extension.application.utils.Logger;

public class KeyboardMonitor
        extends PopupWindow
{
    private static final String TAG = KeyboardMonitor.class.getSimpleName();
    private static final boolean DEBUG = false;


    private Activity _activity;

    /**
     * The activity's android.R.id.content view. It anchors the popup, and below KitKat it must be
     * a FrameLayout with at least one child or the casts and getChildAt calls throw.
     */
    private View _parentView;

    /**
     * The only receiver of size changes; close clears it, so later recomputes still run but report
     * to nobody.
     */
    private KeyboardSizeChangeListener _listener;

    /**
     * Main-looper handler for the delayed recompute in start; each start cancels any pass still
     * pending.
     */
    private Handler _handler;


    /**
     * Last computed keyboard rectangle in window pixels. It starts empty, so every getter returns
     * 0 before the first measurement, and a failed measurement resets it to empty.
     */
    private Rect _keyboardBounds;


    //
    //  Popup view
    //
    private View _popupView;
    /**
     * Flags last pushed through updateSystemUiVisibility; calculateKeyboardBounds XORs them with
     * the popup view's current flags to detect a hidden navigation bar.
     */
    private int  _popupViewVisibility;



    /**
     * Receives the bounds and a Configuration orientation constant on every recompute, whether or
     * not the bounds changed.
     */
    public interface KeyboardSizeChangeListener
    {
        void onKeyboardSizeChanged( Rect keyboardBounds, int orientation );
    }


    public KeyboardMonitor( Activity activity )
    {
        super();

        _activity = activity;
        _parentView = activity.findViewById( android.R.id.content );
        _keyboardBounds = new Rect(0,0,0,0);

        _handler = new Handler( Looper.getMainLooper() );

        // No popup is built below KitKat, so _popupView stays null there; every method that
        // touches it sits behind the same version check.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
        {
            FrameLayout parentLayout = (FrameLayout)_parentView;
            View content = parentLayout.getChildAt( 0 );
            content.getViewTreeObserver().addOnGlobalLayoutListener( _globalLayoutListener );
        }
        else
        {
            //
            //  Build the view
            //
            LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _popupView = inflator.inflate( R.layout.elsarix_keyboardheight_popupwindow, null, false );

            // Only logs; the measurement itself is driven by the global layout listener.
            _popupView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange( View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom )
                {
                    Logger.d(TAG, "onLayoutChange( ..., %d, %d, %d, %d )", left, top, right, bottom );
                }
            });

            setContentView(_popupView);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //
            //  Constrain the popup and insets become matched to the parent
            //
            setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                              WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );

            // Marks the popup as needing the input method; with ADJUST_RESIZE its visible frame
            // then shrinks by the keyboard's height, which is the value calculateKeyboardBounds
            // reads.
            setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            setAnimationStyle( 0 );

            // Zero width keeps the popup from covering app content, while full height lets its
            // frame track the space above the keyboard.
            setWidth( 0 );
            setHeight( WindowManager.LayoutParams.MATCH_PARENT );


            // close removes this same listener instance, so the field reference must not be
            // replaced.
            _popupView.getViewTreeObserver().addOnGlobalLayoutListener( _globalLayoutListener );
        }
    }


    /**
     * Shows the popup only if it isn't showing yet and the content view already has a window
     * token; otherwise it stays hidden and only the delayed pass runs. The 400 ms pass measures
     * after the popup has laid out even if no layout event follows.
     */
    public void start()
    {
        Logger.d( TAG, "start()" );
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
        {
            if ( !this.isShowing() )
            {
                if ( _parentView.getWindowToken() != null )
                {
                    //
                    //  Show the popup once ready
                    //
                    this.showAtLocation( _parentView, Gravity.NO_GRAVITY, 0, 0 );
                }
            }
        }

        //
        //  Ensure we calculate the keyboard bounds once it is shown
        //
        _handler.removeCallbacksAndMessages(null);
        _handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                handleOnGlobalLayout();
            }
        }, 400);
    }


    /**
     * Clears the listener first, then detaches the layout listener from whichever view the
     * constructor used and, on KitKat and later, dismisses the popup.
     */
    public void close()
    {
        Logger.d( TAG, "close()" );
        _listener = null;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
        {
            _popupView.getViewTreeObserver().removeOnGlobalLayoutListener( _globalLayoutListener );

            dismiss();
        }
        else
        {
            FrameLayout parentLayout = (FrameLayout)_parentView;
            View content = parentLayout.getChildAt( 0 );
            content.getViewTreeObserver().removeOnGlobalLayoutListener( _globalLayoutListener );
        }
    }


    /**
     * Records the flags for the XOR check, applies them to the popup view, and calls update so a
     * shown popup picks them up; does nothing before KitKat.
     */
    public void updateSystemUiVisibility( int visibility )
    {
        Logger.d( TAG, "updateSystemUiVisibility( %16s )", Integer.toBinaryString( visibility ) );
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
        {
            _popupViewVisibility = visibility;
            _popupView.setSystemUiVisibility( visibility );
            update();
        }
    }


    public void setKeyboardHeightListener( KeyboardSizeChangeListener listener )
    {
        _listener = listener;
    }


    /**
     * These getters read the stored bounds and never trigger a new measurement.
     */
    public int getKeyboardWidth()
    {
        return _keyboardBounds.width();
    }


    public int getKeyboardHeight()
    {
        return _keyboardBounds.height();
    }


    public int getKeyboardX()
    {
        return _keyboardBounds.left;
    }


    public int getKeyboardY()
    {
        return _keyboardBounds.top;
    }


    /**
     * Pre-KitKat measurement. The height of the AIR view's visible frame is taken as the
     * keyboard's top, and the rest of the view's full height as the keyboard's height. Example: a
     * view 1920 px tall with a visible frame from 0 to 1100 gives y 1100 and height 820, so the
     * result is (0, 1100, decor width, 1920). Screen size, frames and content edges are only
     * logged. Any exception yields an empty rectangle, which reads as height 0.
     */
    private Rect calculateKeyboardBoundsAPI18()
    {
        try
        {
            Rect screenSize = new Rect();
            _activity.getWindowManager().getDefaultDisplay().getRectSize( screenSize );

            View decorView = _activity.getWindow().getDecorView();
            Rect decorViewFrame = new Rect();
            decorView.getWindowVisibleDisplayFrame( decorViewFrame );

            View airView = FREUtils.getAIRWindowSurfaceView( _activity );
            Rect airViewFrame = new Rect();
            airView.getWindowVisibleDisplayFrame( airViewFrame );

            Logger.d( TAG, "API18:screen size: [%dx%d]", screenSize.width(), screenSize.height() );
            Logger.d( TAG, "API18:decor view: (%d,%d,%d,%d) [%dx%d]", decorView.getLeft(), decorView.getTop(), decorView.getRight(), decorView.getBottom(), decorView.getWidth(), decorView.getHeight() );
            Logger.d( TAG, "API18:decor padding: %d,%d,%d,%d", decorView.getPaddingLeft(), decorView.getPaddingTop(), decorView.getPaddingRight(), decorView.getPaddingBottom() );
            Logger.d( TAG, "API18:decor frame: %d,%d,%d,%d", decorViewFrame.left, decorViewFrame.top, decorViewFrame.right, decorViewFrame.bottom );
            Logger.d( TAG, "API18:AIR view: (%d,%d,%d,%d) [%dx%d]", airView.getLeft(), airView.getTop(), airView.getRight(), airView.getBottom(), airView.getWidth(), airView.getHeight() );
            Logger.d( TAG, "API18:AIR padding: %d,%d,%d,%d", airView.getPaddingLeft(), airView.getPaddingTop(), airView.getPaddingRight(), airView.getPaddingBottom() );
            Logger.d( TAG, "API18:AIR frame: %d,%d,%d,%d", airViewFrame.left, airViewFrame.top, airViewFrame.right, airViewFrame.bottom );


            View contentView = _activity.getWindow().findViewById( android.R.id.content );
            int contentViewTop = contentView.getTop();
            int contentViewBottom = contentView.getBottom();

            Logger.d( TAG, "API18:contentViewTop: %d", contentViewTop );
            Logger.d( TAG, "API18:contentViewBottom: %d", contentViewBottom );

            int orientation = _activity.getResources().getConfiguration().orientation;

            int keyboardY = airViewFrame.bottom - airViewFrame.top;
            int keyboardHeight = airView.getHeight() - keyboardY;

            Logger.d( TAG, "API18:keyboard: y: %d height: %d", keyboardY, keyboardHeight);

            return new Rect( 0, keyboardY, decorView.getWidth(), keyboardHeight + keyboardY );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return new Rect(0,0,0,0);
    }

    /**
     * KitKat-and-later measurement from the resizing popup. The popup's visible frame height marks
     * the keyboard's top, and the keyboard's height is the decor height minus that frame, the
     * content view's top offset and any cutout insets. Screen size, the AIR and decor frames and
     * the content bottom are only logged. Any exception returns an empty rectangle.
     */
    private Rect calculateKeyboardBounds()
    {
        try
        {
            Rect screenSize = new Rect();
            _activity.getWindowManager().getDefaultDisplay().getRectSize( screenSize );

            View decorView = _activity.getWindow().getDecorView();
            Rect decorViewFrame = new Rect();
            decorView.getWindowVisibleDisplayFrame( decorViewFrame );

            View airView = FREUtils.getAIRWindowSurfaceView( _activity );
            Rect airViewFrame = new Rect();
            airView.getWindowVisibleDisplayFrame( airViewFrame );

            Rect popupViewFrame = new Rect();
            _popupView.getWindowVisibleDisplayFrame( popupViewFrame );


            Logger.d(TAG, "screen size: [%dx%d]", screenSize.width(), screenSize.height());
            Logger.d(TAG, "decor view: (%d,%d,%d,%d) [%dx%d]", decorView.getLeft(), decorView.getTop(), decorView.getRight(), decorView.getBottom(), decorView.getWidth(), decorView.getHeight());
            Logger.d(TAG, "decor padding: %d,%d,%d,%d", decorView.getPaddingLeft(), decorView.getPaddingTop(), decorView.getPaddingRight(), decorView.getPaddingBottom());
            Logger.d(TAG, "decor frame: %d,%d,%d,%d", decorViewFrame.left, decorViewFrame.top, decorViewFrame.right, decorViewFrame.bottom);
            Logger.d(TAG, "AIR view: (%d,%d,%d,%d) [%dx%d]", airView.getLeft(), airView.getTop(), airView.getRight(), airView.getBottom(), airView.getWidth(), airView.getHeight());
            Logger.d(TAG, "AIR padding: %d,%d,%d,%d", airView.getPaddingLeft(), airView.getPaddingTop(), airView.getPaddingRight(), airView.getPaddingBottom());
            Logger.d(TAG, "AIR frame: %d,%d,%d,%d", airViewFrame.left, airViewFrame.top, airViewFrame.right, airViewFrame.bottom);

            Logger.d(TAG, "popup view: (%d,%d) [%dx%d]", _popupView.getLeft(), _popupView.getTop(), _popupView.getWidth(), _popupView.getHeight());
            Logger.d(TAG, "popup padding: %d,%d,%d,%d", _popupView.getPaddingLeft(), _popupView.getPaddingTop(), _popupView.getPaddingRight(), _popupView.getPaddingBottom());
            Logger.d(TAG, "popup frame: %d,%d,%d,%d", popupViewFrame.left, popupViewFrame.top, popupViewFrame.right, popupViewFrame.bottom);


            View contentView = _activity.getWindow().findViewById( android.R.id.content );
            int contentViewTop = contentView.getTop();
            int contentViewBottom = contentView.getBottom();

            Logger.d( TAG, "contentViewTop: %d", contentViewTop );
            Logger.d( TAG, "contentViewBottom: %d", contentViewBottom );

            int orientation = _activity.getResources().getConfiguration().orientation;

            int cutoutOffset = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                // getRootWindowInsets returns null for a detached view; that throws here and ends
                // in the empty rectangle.
                WindowInsets wi = _parentView.getRootWindowInsets();
                DisplayCutout displayCutout = wi.getDisplayCutout();
                if (displayCutout != null)
                {
                    Logger.d(TAG, "getDisplayCutout(): DisplayCutout: [%d, %d, %d, %d]", displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetBottom(), displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());

                    cutoutOffset = displayCutout.getSafeInsetTop() + displayCutout.getSafeInsetBottom();
                }
            }

            // Example: decor height 2000, popup frame 0 to 1200, content top 0, cutout insets 80
            // top and 0 bottom. Then y = 1200 + 80 = 1280 and height = 2000 − 1200 − 0 − 80 = 720,
            // so the rectangle ends at 2000.
            int keyboardY = (popupViewFrame.bottom - popupViewFrame.top) + cutoutOffset;
            int keyboardHeight = decorView.getHeight() - popupViewFrame.height() - contentViewTop - cutoutOffset;

            // Bits that differ between the flags last requested and those the popup view now
            // reports.
            int visibilityDiff = _popupViewVisibility ^ _popupView.getSystemUiVisibility();
            Logger.d( TAG, "visibilityDiff: %16s", Integer.toBinaryString( visibilityDiff ) );

            int offs = 0;
            // The nav bar size becomes an offset only in portrait, and only when the
            // hide-navigation bit is the sole difference.
            if ( visibilityDiff == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION )
            {
                //  Do we need to add in the size of the nav bar control here?
                Logger.d( TAG, "ADD ADDITION FOR BOTTOM BAR? " );
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    offs = getNavBarHeight( _activity );
            }
            // A measured height exactly equal to that nav bar height is treated as the bar, not a
            // keyboard: y moves down by it and the height drops to 0, e.g. 126 with offs 126 gives
            // 0. With offs 0 this matches only a zero height and changes nothing.
            if ( keyboardHeight - offs == 0 )
            {
                keyboardY += offs;
                keyboardHeight -= offs;
            }

            Logger.d( TAG, "keyboard: y: %d height: %d", keyboardY, keyboardHeight);

            return new Rect( 0, keyboardY, decorView.getWidth(), keyboardHeight + keyboardY );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return new Rect(0,0,0,0);
    }


    /**
     * Returns the navigation bar size in pixels, reading its height in portrait and its width
     * otherwise. It gives 0 when the device reports a permanent menu key or a hardware back key,
     * or when the system dimension can't be found.
     */
    public int getNavBarHeight( Context c )
    {
        int result = 0;
        boolean hasMenuKey = ViewConfiguration.get( c ).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey( KeyEvent.KEYCODE_BACK );

        if ( !hasMenuKey && !hasBackKey )
        {
            //The device has a navigation bar
            Resources resources = c.getResources();

            int orientation = resources.getConfiguration().orientation;

            int resourceId = resources.getIdentifier(  orientation == Configuration.ORIENTATION_PORTRAIT ?
                                                               "navigation_bar_height" : "navigation_bar_width",
                                                       "dimen",
                                                       "android" );

            if (resourceId > 0)
            {
                return resources.getDimensionPixelSize(resourceId);
            }
        }

        return result;
    }


    /**
     * Every layout pass of the observed tree runs a full recompute and a listener call.
     */
    private ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            handleOnGlobalLayout();
        }
    };

    /**
     * Picks the measurement matching the API level, stores it, and passes it with the current
     * orientation to the listener if one is set. It runs on the main thread from both layout
     * events and the posted pass in start.
     */
    private void handleOnGlobalLayout()
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
        {
            if ( _popupView != null )
            {
                _keyboardBounds = calculateKeyboardBounds();
                if (_listener != null)
                {
                    int orientation = _activity.getResources().getConfiguration().orientation;
                    _listener.onKeyboardSizeChanged( _keyboardBounds, orientation );
                }
            }
        }
        else
        {
            _keyboardBounds = calculateKeyboardBoundsAPI18();
            if ( _listener != null )
            {
                int orientation = _activity.getResources().getConfiguration().orientation;
                _listener.onKeyboardSizeChanged( _keyboardBounds, orientation );
            }
        }
    }

}
