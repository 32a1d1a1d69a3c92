/*
 * Controls how the activity's window shows the status and navigation bars and how it uses a
 * display cutout. Public setters store a display-mode string and style flag bits. updateVisibility
 * turns these into system UI visibility flags on the decor view and FLAG_FULLSCREEN on the window,
 * and passes the result to the ApplicationContext keyboard. The constructor hooks focus and
 * visibility listeners on the decor view and wraps the window callback. Window focus, keyboard
 * height, configuration and resume events go through updateDisplayMode, which reapplies the mode
 * after a delay on a main-looper handler; decor visibility changes reapply it at once. dispose
 * undoes these hooks.
 */
package com.elsarix.extension.application.display;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.Nullable;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;
import com.elsarix.extension.application.utils.Logger;

import java.util.List;

public class DisplayController
        extends ActivityStateListener
        implements View.OnFocusChangeListener
{
    public final static String TAG = DisplayController.class.getSimpleName();


    /**
     * Values accepted by setLayoutMode; any other string leaves the cutout mode at its default.
     */
    public final static String CUTOUT_DEFAULT = "cutout_default";
    public final static String CUTOUT_SHORT_EDGES = "cutout_short_edges";
    public final static String CUTOUT_NEVER = "cutout_never";


    /**
     * Display-mode strings. UNKNOWN and MANUAL make updateVisibility return without touching
     * anything. Any string not listed maps to visibility 0 like NORMAL, but it leaves
     * FLAG_FULLSCREEN as it is, because the window-flag switch in updateVisibility has no default.
     */
    public final static String UNKNOWN = "unknown";
    public final static String MANUAL = "manual";
    public final static String NORMAL = "normal";
    public final static String FULLSCREEN = "fullscreen";
    public final static String FULLSCREEN_WITH_STATUSBAR = "fullscreenStatusBar";
    public final static String IMMERSIVE = "immersive";


    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  CONSTRUCTOR
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////


    public DisplayController( IExtensionContext extContext )
    {
        // Must be assigned first, since getSystemUiVisibilityView reads it.
        _extContext = extContext;
        // The field initializers for both listeners and _windowCallback have already run before
        // this body, so the objects registered here are never null.
        View view = getSystemUiVisibilityView();
        view.setOnFocusChangeListener( this );
        view.setOnSystemUiVisibilityChangeListener( _systemUiVisibilityChangeListener );
        // The previous callback is kept before being replaced, because every method of
        // _windowCallback forwards to it.
        _originalWindowCallback = _extContext.getActivity().getWindow().getCallback();
        _extContext.getActivity().getWindow().setCallback( _windowCallback );
        // Main looper, so delayed visibility updates run on the UI thread where the view calls
        // must be made.
        _handler = new Handler( Looper.getMainLooper() );
    }

    public void dispose()
    {
        if ( _handler != null )
        {
            // A null token removes every pending runnable, so no delayed updateVisibility can run
            // after the context is cleared below.
            _handler.removeCallbacksAndMessages( null );
            _handler = null;
        }

        if ( _extContext != null )
        {
            // Failures are swallowed so that disposal still reaches the line that clears
            // _extContext.
            try
            {
                _extContext.getActivity().getWindow().setCallback( _originalWindowCallback );
                View view = getSystemUiVisibilityView();
                view.setOnFocusChangeListener( null );
                view.setOnSystemUiVisibilityChangeListener( null );
                removeAIRSurfaceViewOverride();
            }
            catch ( Exception e ) {}
        }
        // The controller cannot be reused after this, since most methods dereference _extContext.
        _extContext = null;
    }


    public int getSystemUiVisibility()
    {
        Logger.d( TAG, "getSystemUiVisibility()" );
        try
        {
            // Returns 0 when the lookup fails, which matches SYSTEM_UI_FLAG_VISIBLE, so callers
            // cannot tell a failure from visible bars.
            return getSystemUiVisibilityView().getSystemUiVisibility();
        }
        catch ( Exception e )
        {
            Errors.handleException( e );
        }
        return 0;
    }


    public boolean setSystemUiVisibility( int flags )
    {
        // %16s right-pads the binary string to at least 16 characters in the log.
        Logger.d( TAG, "setSystemUiVisibility( %16s )", Integer.toBinaryString( flags ) );
        try
        {
            // Switching to MANUAL before applying the flags keeps them in place. The decor view's
            // visibility listener and any later focus or resume events then reach updateVisibility
            // or updateDisplayMode, which return early for MANUAL instead of overwriting the
            // caller's flags.
            _displayMode = MANUAL;
            getSystemUiVisibilityView().setSystemUiVisibility( flags );
            return true;
        }
        catch ( Exception e )
        {
            Errors.handleException( e );
        }
        return false;
    }




    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  DISPLAY & LAYOUT MODES
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////


    public boolean setLayoutMode( String mode )
    {
        Logger.d( TAG, "setLayoutMode( %s )", mode );

        try
        {
            // Cutout modes need API 28, so older devices get false and nothing is changed.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.P ) { return false; }

            // This preset is what an unmatched string ends up with. A null string makes the switch
            // throw, which is reported below and returns false.
            int cutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            switch ( mode )
            {
                case CUTOUT_DEFAULT:    cutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT; break;
                case CUTOUT_NEVER:      cutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER; break;
                case CUTOUT_SHORT_EDGES: cutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; break;
            }

            // The attributes object is changed in place, but the window only applies it when it is
            // passed back through setAttributes on the next line.
            _extContext.getActivity().getWindow().getAttributes().layoutInDisplayCutoutMode = cutoutMode;
            _extContext.getActivity().getWindow().setAttributes( _extContext.getActivity().getWindow().getAttributes() );
            return true;
        }
        catch ( Exception e )
        {
            Errors.handleException( e );
        }
        return false;
    }


    public boolean setDisplayMode( String displayMode )
    {
        // A null layout mode leaves the cutout mode untouched.
        return setDisplayMode( displayMode, null );
    }


    public boolean setDisplayMode( String displayMode, @Nullable String layoutMode )
    {
        Logger.d( TAG, "setDisplayMode( %s, %s )", displayMode, (layoutMode == null ? "null" : layoutMode) );

        try
        {
            // The boolean from setLayoutMode is not checked, so a layout mode passed on a pre-P
            // device still lets this method return true.
            if ( layoutMode != null )
            {
                setLayoutMode( layoutMode );
            }

            // The stored mode is what later delayed updates and listener callbacks reapply. A null
            // mode is stored as is; updateVisibility then fails inside its own try, and this
            // method still returns true.
            _displayMode = displayMode;
            updateVisibility();

            return true;
        }
        catch ( Exception e )
        {
            Errors.handleException( e );
        }
        return false;
    }



    /**
     * Applies the system UI visibility and window flags for the current display mode,
     * only changing them when they differ from the current system UI visibility.
     */
    private void updateVisibility()
    {
        Logger.d( TAG, "updateVisibility(): %s", _displayMode );

        try
        {
            if ( _displayMode.equals(UNKNOWN) || _displayMode.equals(MANUAL) )
            {
                // undefined - assume we are letting air handle things
                return;
            }

            Window window = _extContext.getActivity().getWindow();
            View view = getSystemUiVisibilityView();

            // A mode is being applied now, so any delayed reapply already queued by
            // updateDisplayMode is dropped.
            _handler.removeCallbacksAndMessages( null );

            // Re-registers the surface view override on each pass and clears that view's flags, so
            // the decor view's flags alone decide what the bars show.
            setupAIRSurfaceViewOverride();

            int currentSystemUi = view.getSystemUiVisibility();
            int displayModeVisibility = systemUiVisibilityForDisplayMode( _displayMode );

            Logger.d( TAG, "setDisplayMode(): DCV SYSTEM UI VIS: %16s", Integer.toBinaryString( currentSystemUi ) );

            // The decor view's visibility listener calls back into this method. Comparing first is
            // what ends that cycle once the flags match. Window flags and the keyboard are also
            // only touched when the value changes.
            if ( displayModeVisibility != currentSystemUi )
            {
                Logger.d( TAG, "setDisplayMode(): CHANGING TO: %16s", Integer.toBinaryString( displayModeVisibility ) );

                // After the window flags are set, the same value is handed to the keyboard
                // component. That step needs _extContext to be an ApplicationContext; otherwise
                // the cast throws and the exception is reported below.
                view.setSystemUiVisibility( displayModeVisibility );

                // NORMAL and FULLSCREEN_WITH_STATUSBAR clear FLAG_FULLSCREEN so the status bar can
                // show. FULLSCREEN and IMMERSIVE set it.
                switch ( _displayMode )
                {
                    case NORMAL:
                        window.clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
                        break;

                    case FULLSCREEN:
                    case IMMERSIVE:
                        window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
                        break;

                    case FULLSCREEN_WITH_STATUSBAR:
                        window.clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
                        break;
                }

                ((ApplicationContext) _extContext).keyboard().updateSystemUiVisibility( displayModeVisibility );
            }
        }
        catch ( Exception e )
        {
            Errors.handleException( e );
        }
    }


    /**
     * Builds the flag set for a mode, then ORs in the style bits. For example, FULLSCREEN gives
     * LAYOUT_STABLE 0x100 | LAYOUT_FULLSCREEN 0x400 | FULLSCREEN 0x4 = 0x504. After
     * setStatusBarStyle(4) adds LIGHT_STATUS_BAR 0x2000, it gives 0x2504.
     */
    private int systemUiVisibilityForDisplayMode( String displayMode )
    {
        int visibility = View.SYSTEM_UI_FLAG_VISIBLE;

        switch ( displayMode )
        {
            case FULLSCREEN:
                //noinspection WrongConstant
                visibility = 0
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                ;
                break;

            case FULLSCREEN_WITH_STATUSBAR:
                visibility = 0
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                ;
                break;

            case IMMERSIVE:
                // Navigation hiding with IMMERSIVE_STICKY is only requested from KitKat on. Below
                // that, IMMERSIVE gets the same flags as FULLSCREEN.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
                {
                    visibility = 0
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    ;
                }
                else
                {
                    //noinspection WrongConstant
                    visibility = 0
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    ;
                }
                break;

            case NORMAL:
            // NORMAL and any unlisted string, including UNKNOWN and MANUAL, give 0 before the
            // style bits are added. A null mode makes the switch throw.
            default:
                visibility = 0;
        }

        // ORing the style bits into every mode keeps light status or navigation bar settings
        // across mode changes.
        return visibility | _displayModeIndependentVisibilityFlags;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  DISPLAY CUTOUT
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     *  Retrieves the display cutout from the root window insets of the AIR surface view.
     *
     *  If this returns null, the display does not have a cutout or the cutout is an edge cutout
     *  that doesn't interfere with the content.
     */
    public DisplayCutout getDisplayCutout()
    {
        Logger.d( TAG, "getDisplayCutout()" );
        DisplayCutout displayCutout = null;

        Activity activity = _extContext.getActivity();
        // Below API 28 there is no cutout API, and null is returned.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
        {
            // Nothing in this method catches a missing surface view or missing root insets, so
            // such exceptions reach the caller.
            displayCutout = FREUtils.getAIRWindowSurfaceView(activity)
                              .getRootWindowInsets()
                              .getDisplayCutout();
            if ( displayCutout != null )
            {
                Logger.d( TAG, "getDisplayCutout(): DisplayCutout: [%d, %d, %d, %d]", displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetBottom(), displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight() );
                List<Rect> notches = displayCutout.getBoundingRects();
                for ( Rect notch : notches )
                {
                    Logger.d( TAG, "getDisplayCutout(): Notch: %s", notch.toShortString() );
                }
            }
        }

        return displayCutout;

    }


    /**
     *  To detect whether a device will mask a portion of the screen on some edges,
     *  check for non-empty DisplayCutout.getBoundingRects().
     *
     *  Before Android P, the height of the status bar is checked instead.
     *  If it is greater than the standard height, then the screen probably has a display cutout.
     */
    public boolean willCutoutAffectView()
    {
        Logger.d( TAG, "willCutoutAffectView()" );
        boolean result = false;

        Activity activity = _extContext.getActivity();

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
        {
            DisplayCutout displayCutout = FREUtils.getAIRWindowSurfaceView(activity)
                                .getRootWindowInsets()
                                .getDisplayCutout();
            if ( displayCutout != null )
            {
                Logger.d( TAG, "willCutoutAffectView(): DisplayCutout.getBoundingRects(): %d", displayCutout.getBoundingRects().size() );
                // Only a non-empty list of bounding rects counts; a cutout object with no rects
                // gives false.
                result = displayCutout.getBoundingRects().size() > 0;
            }
            else
            {
                Logger.d( TAG, "willCutoutAffectView(): DisplayCutout is null" );
            }
            // if displayCutout is null then there is no cutout
        }
        else
        {

            /*
                A status bar taller than the standard height suggests the screen has a display cutout.
             */


            int statusBarHeight = 0;
            // The platform dimension is looked up by name. If it is absent, the id is 0, the
            // height stays 0 and the result is false.
            int resourceId = activity.getResources().getIdentifier( "status_bar_height", "dimen", "android" );
            if ( resourceId > 0 )
            {
                statusBarHeight = activity.getResources().getDimensionPixelSize( resourceId );
            }


            float height;
            // The standard height is 24 dp from API 23 and 25 dp before it. For example, at 440
            // dpi, 24 dp becomes 66 px, so an 80 px status bar gives true and a 66 px one gives
            // false.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            {
                height = 24.f;
            }
            else
            {
                height = 25.f;
            }
            int baseHeight = convertDpToPixel( height );

            result = statusBarHeight > baseHeight;

            Logger.d( TAG, "willCutoutAffectView(): %d > %d", statusBarHeight, baseHeight );
        }

        return result;
    }


    /**
     * Uses the system's display metrics rather than the activity's, with px = dp × densityDpi /
     * 160, rounded. For example, 24 dp at 420 dpi gives 24 × 2.625 = 63 px.
     */
    public static int convertDpToPixel(float dp){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  UI ELEMENTS
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////


    public int getStatusBarHeight()
    {
        Logger.d( TAG, "getStatusBarHeight()" );

        // The top of the decor view's visible display frame is taken as the status bar height, so
        // the value follows the current layout rather than a resource dimension.
        Rect rectangle= new Rect();
        Window window = _extContext.getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame( rectangle );

        int statusBarHeight = rectangle.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // The title bar height is only logged, never returned.
        int titleBarHeight= contentViewTop - statusBarHeight;

        Logger.d( TAG, "getStatusBarHeight() : statusBarHeight=%d titleBarHeight=%d", statusBarHeight, titleBarHeight );

        return statusBarHeight;
    }


    /**
     * alpha is a fraction scaled to 0–255 and truncated, so 0.5 gives 127. The alpha byte of
     * colour is dropped, because only its red, green and blue parts are used.
     */
    public boolean setStatusBarColour( int colour, double alpha )
    {
        Logger.d( TAG, "setStatusBarColour( #%06X, %f )", colour, alpha );

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            int alphaValue = (int)(255 * alpha);
            int argb = Color.argb( alphaValue, Color.red(colour), Color.green(colour), Color.blue(colour) );
            Window window = _extContext.getActivity().getWindow();
            // Translucent status must be cleared and system bar background drawing enabled for
            // setStatusBarColor to take effect.
            window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            Logger.d( TAG, "setStatusBarColor(): #%08X", argb );
            window.setStatusBarColor( argb );
            return true;
        }

        return false;
    }


    /**
     * Only style 4 sets the light status bar flag; every other value clears it. In UNKNOWN or
     * MANUAL mode, updateVisibility returns early, so the bit is only stored until a managed mode
     * is set, yet this still returns true.
     */
    public boolean setStatusBarStyle( int style )
    {
        Logger.d( TAG, "setStatusBarStyle( %d )", style );

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            switch( style )
            {
                case 4:
                    _displayModeIndependentVisibilityFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    break;

                case 2:
                case 3:
                case 1:
                case 0:
                default:
                    _displayModeIndependentVisibilityFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    break;
            }

            updateVisibility();
            return true;
        }

        return false;
    }


    /**
     * The navigation bar colour is always made fully opaque, and any alpha in colour is ignored.
     */
    public boolean setNavigationBarColour( int colour )
    {
        Logger.d( TAG, "setNavigationBarColour( #%06X )", colour );

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            int alphaValue = 255 ;
            int argb = Color.argb( alphaValue, Color.red(colour), Color.green(colour), Color.blue(colour) );
            Window window = _extContext.getActivity().getWindow();
            // The same two window flag changes as for the status bar are needed before the colour
            // shows.
            window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION );
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setNavigationBarColor( argb );
            return true;
        }

        return false;
    }

    /**
     * Only style 2 sets the light navigation bar flag; every other value clears it. The flag is
     * applied through updateVisibility, with the same early return for UNKNOWN and MANUAL.
     */
    public boolean setNavigationBarStyle( int style )
    {
        Logger.d( TAG, "setNavigationBarStyle( %d )", style );

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            switch( style )
            {
                case 2:
                    _displayModeIndependentVisibilityFlags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    break;

                case 0:
                case 1:
                default:
                    _displayModeIndependentVisibilityFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    break;
            }

            updateVisibility();
            return true;
        }

        return false;
    }


    public String userInterfaceStyle()
    {
        Logger.d( TAG, "userInterfaceStyle()" );
        // The night mode is read only above API 28. Older devices, and any masked value not
        // matched below, report "light".
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.P )
        {
            int nightModeFlags =
                    _extContext.getActivity().getResources().getConfiguration().uiMode &
                            Configuration.UI_MODE_NIGHT_MASK;

            switch ( nightModeFlags )
            {
                case Configuration.UI_MODE_NIGHT_NO:
                    return "light";

                case Configuration.UI_MODE_NIGHT_YES:
                    return "dark";

                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    return "unspecified";
            }
        }

        return "light";
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  EVENTS & LISTENERS
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Delay before the display mode is reapplied after a focus, keyboard or configuration change
     */
    private final static long DELAY_BETWEEN_UPDATE_VISIBILITY_TIME = 300L;


    /**
     * Each call first cancels pending posts, so several events within 300 ms collapse into a
     * single updateVisibility. Nothing is scheduled for UNKNOWN or MANUAL, or while the window
     * lacks focus; a focus loss therefore just cancels the pending update.
     */
    private void updateDisplayMode()
    {
        Logger.d( TAG, "updateDisplayMode(): focus=%b", _hasFocus );
        _handler.removeCallbacksAndMessages(null);

        if ( !_displayMode.equals(UNKNOWN) && !_displayMode.equals(MANUAL) )
        {
            if ( _hasFocus )
            {
                _handler.postDelayed( new Runnable() {
                    @Override
                    public void run()
                    {
                        updateVisibility();
                    }
                }, DELAY_BETWEEN_UPDATE_VISIBILITY_TIME );
            }
        }
    }


    /**
     * We listen for focus changes as we need to update the display mode
     */
    @Override
    public void onFocusChange( View v, boolean hasFocus )
    {
        Logger.d( TAG, "onFocusChange( ..., %b )", hasFocus );
        // This view-level focus change does not update _hasFocus; only the window callback does
        // that.
        updateDisplayMode();
    }





    /**
     * A height above 0 counts as the keyboard being shown. Either way, the display mode is
     * rescheduled.
     */
    public void onKeyboardHeightChanged( int height, int orientation )
    {
        Logger.d( TAG, "onKeyboardSizeChanged( %d, %d )", height, orientation );
        _keyboardVisible = (height > 0);
        updateDisplayMode();
    }


    /**
     * Runs updateVisibility at once rather than after the delay, so when the decor view's flags
     * change, the managed mode is reapplied immediately.
     */
    private View.OnSystemUiVisibilityChangeListener _systemUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener()
    {
        @Override
        public void onSystemUiVisibilityChange( int visibility )
        {
            Logger.d( TAG, "onSystemUiVisibilityChange( %d )", visibility );

            updateVisibility();
        }
    };




    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Activity State Listener
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void onPause()
    {
        // The surface view listener is removed and pending updates are cancelled, so nothing is
        // reapplied while paused.
        _active = false;
        removeAIRSurfaceViewOverride();

        _handler.removeCallbacksAndMessages( null );
    }


    /**
     * Onto the resume handling we can set the window back into display mode
     */
    @Override
    public void onResume()
    {
        _active = true;

        // The surface view may have changed while paused, so the listener is registered again and
        // its flags are cleared before rescheduling.
        setupAIRSurfaceViewOverride();

        updateDisplayMode();
    }


    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        Logger.d( TAG, "onConfigurationChanged()" );
        // Asking the decor view for focus may fire onFocusChange. Because updateDisplayMode
        // cancels earlier posts, only one delayed update survives.
        getSystemUiVisibilityView().requestFocus();

        // Update the display mode the same way we do when we get focus
        updateDisplayMode();
    }




    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  WINDOW CALLBACK
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////


    private Window.Callback _windowCallback = new Window.Callback()
    {
        // Every method of this wrapper forwards unchanged to the callback captured in the
        // constructor; only onWindowFocusChanged adds behaviour.
        @Override
        public boolean dispatchKeyEvent( KeyEvent event )
        {
            return _originalWindowCallback.dispatchKeyEvent( event );
        }

        @Override
        public boolean dispatchKeyShortcutEvent( KeyEvent event )
        {
            return _originalWindowCallback.dispatchKeyShortcutEvent( event );
        }

        @Override
        public boolean dispatchTouchEvent( MotionEvent event )
        {
            return _originalWindowCallback.dispatchTouchEvent( event );
        }

        @Override
        public boolean dispatchTrackballEvent( MotionEvent event )
        {
            return _originalWindowCallback.dispatchTrackballEvent( event );
        }

        @Override
        public boolean dispatchGenericMotionEvent( MotionEvent event )
        {
            return _originalWindowCallback.dispatchGenericMotionEvent( event );
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent( AccessibilityEvent event )
        {
            return _originalWindowCallback.dispatchPopulateAccessibilityEvent( event );
        }

        @Nullable
        @Override
        public View onCreatePanelView( int featureId )
        {
            return _originalWindowCallback.onCreatePanelView( featureId );
        }

        @Override
        public boolean onCreatePanelMenu( int featureId, Menu menu )
        {
            return _originalWindowCallback.onCreatePanelMenu( featureId, menu );
        }

        @Override
        public boolean onPreparePanel( int featureId, View view, Menu menu )
        {
            return _originalWindowCallback.onPreparePanel( featureId, view, menu );
        }

        @Override
        public boolean onMenuOpened( int featureId, Menu menu )
        {
            return _originalWindowCallback.onMenuOpened( featureId, menu );
        }

        @Override
        public boolean onMenuItemSelected( int featureId, MenuItem item )
        {
            return _originalWindowCallback.onMenuItemSelected( featureId, item );
        }

        @Override
        public void onWindowAttributesChanged( WindowManager.LayoutParams attrs )
        {
            _originalWindowCallback.onWindowAttributesChanged( attrs );
        }

        @Override
        public void onContentChanged()
        {
            _originalWindowCallback.onContentChanged();
        }

        @Override
        public void onWindowFocusChanged( boolean hasFocus )
        {
            Logger.d( TAG, "onWindowFocusChanged( %b )", hasFocus );
            _originalWindowCallback.onWindowFocusChanged( hasFocus );
            // Focus is recorded after forwarding. Gaining focus schedules a reapply, and losing it
            // cancels any pending one.
            _hasFocus = hasFocus;
            updateDisplayMode();
        }

        @Override
        public void onAttachedToWindow()
        {
            _originalWindowCallback.onAttachedToWindow();
        }

        @Override
        public void onDetachedFromWindow()
        {
            _originalWindowCallback.onDetachedFromWindow();
        }

        @Override
        public void onPanelClosed( int featureId, Menu menu )
        {
            _originalWindowCallback.onPanelClosed( featureId, menu );
        }

        @Override
        public boolean onSearchRequested()
        {
            return _originalWindowCallback.onSearchRequested();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public boolean onSearchRequested( SearchEvent searchEvent )
        {
            return _originalWindowCallback.onSearchRequested( searchEvent );
        }

        @Nullable
        @Override
        public ActionMode onWindowStartingActionMode( ActionMode.Callback callback )
        {
            return _originalWindowCallback.onWindowStartingActionMode( callback );
        }

        @Nullable
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public ActionMode onWindowStartingActionMode( ActionMode.Callback callback, int type )
        {
            return _originalWindowCallback.onWindowStartingActionMode( callback, type );
        }

        @Override
        public void onActionModeStarted( ActionMode mode )
        {
            _originalWindowCallback.onActionModeStarted( mode );
        }

        @Override
        public void onActionModeFinished( ActionMode mode )
        {
            _originalWindowCallback.onActionModeFinished( mode );
        }
    };










    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  GETTER & SETTER
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////


    private View getSystemUiVisibilityView()
    {
        // The decor view is used for reading and setting the flags and for the focus and
        // visibility listeners.
        return _extContext.getActivity().getWindow().getDecorView();
    }




    /**
     * Whether the system UI visibility of the AIR surface view should be kept cleared
     */
    private boolean shouldOverrideAIRSurfaceView()
    {
        // Returns a constant true, so setup and removal of the override always run.
        return true;
    }


    /**
     * Registers a listener that clears any flags later set on the AIR surface view. The view's
     * current flags are also reset to visible if they are not already.
     */
    private void setupAIRSurfaceViewOverride()
    {
        if ( shouldOverrideAIRSurfaceView() )
        {
            View asv = FREUtils.getAIRWindowSurfaceView(_extContext.getActivity());
            // If the surface view cannot be found, the override is skipped without error.
            if ( asv != null )
            {
                asv.setOnSystemUiVisibilityChangeListener(_airSurfaceViewVisibilityChangeListener);

                if ( asv.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_VISIBLE )
                {
                    Logger.d( TAG, "ASV::setupAIRSurfaceViewOverride():: SYSTEM UI VIS: %16s", Integer.toBinaryString( asv.getSystemUiVisibility() ) );
                    asv.setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE );
                }
            }
        }
    }


    /**
     * Only the listener is removed; the surface view's flags are left as they are.
     */
    private void removeAIRSurfaceViewOverride()
    {
        if ( shouldOverrideAIRSurfaceView() )
        {
            View asv = FREUtils.getAIRWindowSurfaceView(_extContext.getActivity());
            if ( asv != null )
            {
                asv.setOnSystemUiVisibilityChangeListener( null );
            }
        }
    }





    /**
     * Any change on the surface view resets its flags to visible, so only the decor view controls
     * the bars. Failures are printed rather than reported through Errors.
     */
    private View.OnSystemUiVisibilityChangeListener _airSurfaceViewVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener()
    {
        @Override
        public void onSystemUiVisibilityChange( int visibility )
        {
            try
            {
                Logger.d( TAG, "ASV::onSystemUiVisibilityChange::OVERRIDE" );
                View asv = FREUtils.getAIRWindowSurfaceView(_extContext.getActivity());
                if ( asv != null )
                {
                    asv.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
    };






    /**
     * Set in the constructor and cleared by dispose.
     */
    private IExtensionContext _extContext;


    /**
     *  System UI visibility flags applied in every display mode
     */
    private int _displayModeIndependentVisibilityFlags = 0;
    /**
     * Starts as UNKNOWN, so nothing is reapplied until setDisplayMode is called.
     * setSystemUiVisibility switches it to MANUAL.
     */
    private String _displayMode = UNKNOWN;
    private String _layoutMode;


    /**
     * Starts true, so updates scheduled before the first window focus callback still run. Only
     * onWindowFocusChanged updates it.
     */
    private boolean _hasFocus = true;


    /**
     *  Whether the app is currently considered "active", i.e. has been through onResume
     *  and not onPause
     */
    private boolean _active = true;


    /**
     *  Whether the keyboard is currently visible
     */
    private boolean _keyboardVisible = false;


    /**
     * Cleared by dispose.
     */
    private Handler _handler;


    /**
     * Restored onto the window by dispose and used as the forwarding target by every
     * _windowCallback method.
     */
    private Window.Callback _originalWindowCallback;
}
