/*
 * Manipulates the activity's content views: it adjusts and refocuses the AIR window surface view,
 * and shows or removes a single full bitmap overlay. The overlay's ImageView is kept in a field,
 * so adding a new overlay removes the old one first.
 */
package com.elsarix.extension.application.controller.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elsarix.core.utils.FREUtils;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.application.utils.Logger;

public class ViewController
{

    public static final String TAG = ViewController.class.getSimpleName();


    ////////////////////////////////////////////////////////////////////////////
    // LIFECYCLE
    //

    public ViewController( IExtensionContext extensionContext )
    {
        _extContext = extensionContext;
    }


    public void dispose()
    {
        _extContext = null;
    }


    private IExtensionContext _extContext;


    ////////////////////////////////////////////////////////////////////////////
    // API
    //


    @SuppressLint("NewApi")
    public void blackScreenHelper()
    {
        // Lists the content view hierarchy before any change is made.
        FREUtils.listViews( (ViewGroup) _extContext.getActivity().findViewById( android.R.id.content ), "" );
        Logger.d( TAG, "blackScreenHelper" );

        SurfaceView airView = (SurfaceView) FREUtils.getAIRWindowSurfaceView( _extContext.getActivity() );
        if (airView != null)
        {
            ViewGroup apv = (ViewGroup) airView.getParent();
            if (apv != null)
            {
                // The index is saved so that re-adding the view keeps its place among its
                // siblings.
                int airViewIndex = apv.indexOfChild( airView );
                apv.removeView( airView );
                airView.setZOrderMediaOverlay( false );
                // Both z-order flags are cleared while the view is detached, and it is re-added
                // afterwards.
                airView.setZOrderOnTop( false );
                airView.requestFocus();
                apv.addView( airView, airViewIndex );
            }
        }
        else
        {
            Logger.d( TAG, "blackScreenHelper:: ERROR :: Could not retrieve AIR surface view" );
        }

    }


    public void backButtonHelper()
    {
        Logger.d( TAG, "backButtonHelper()" );

        // Now focus on the AIR surface view
        View v = FREUtils.getAIRWindowSurfaceView( _extContext.getActivity() );
        // Focus only moves when the surface view is found; otherwise nothing happens.
        if(v!=null)
        {
            v.requestFocus();
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    // BITMAP OVERLAY
    //


    private ImageView _imageView;


    public void addBitmapOverlay( Bitmap overlay )
    {
        Logger.d( TAG, "addBitmapOverlay()" );
        try
        {
            // At most one overlay is tracked, so any existing one is removed before a new one is
            // added.
            if (_imageView != null)
            {
                removeBitmapOverlay();
            }


            // A null bitmap leaves the screen with no overlay, so it works as a removal.
            if (overlay != null)
            {
                _imageView = new ImageView( _extContext.getActivity() );
                _imageView.setAdjustViewBounds( true );
                // FIT_XY stretches the bitmap to the view's bounds without keeping its aspect
                // ratio.
                _imageView.setScaleType( ImageView.ScaleType.FIT_XY );
                _imageView.setImageBitmap( overlay );

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );
                ViewGroup fl = (ViewGroup) _extContext.getActivity().findViewById( android.R.id.content );
                // Added as the last child of the content frame, so it draws above the views
                // already there.
                fl.addView( _imageView, params );
            }
        }
        catch (Exception e)
        {
            // Failures are printed and swallowed, leaving _imageView set only when the view was
            // created.
            e.printStackTrace();
        }
    }


    public void removeBitmapOverlay()
    {
        Logger.d( TAG, "removeBitmapOverlay()" );
        try
        {
            // Does nothing when no overlay is shown.
            if (_imageView != null)
            {
                ViewGroup fl = (ViewGroup) _extContext.getActivity().findViewById( android.R.id.content );
                fl.removeView( _imageView );
                _imageView = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
