/*
 * Adjusts SurfaceView stacking so a map surface can show beneath AIR's content: fixBaseViewZOrder
 * moves AIR's surface off its on-top position once, and fixMapViewZOrder finds a map SurfaceView
 * under the activity's content view and reinserts it first in its parent as a media overlay.
 * Failures go to Errors.handleException instead of propagating.
 */
package com.elsarix.extension.application.view;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.application.ApplicationExtension;
import com.elsarix.extension.application.utils.Errors;
import com.elsarix.extension.application.utils.Logger;

public class ViewOrderHelper
{
	public static final String TAG = ViewOrderHelper.class.getSimpleName();
	
	/**
	 * Set only after the AIR view has been re-added, so a call that finds no view or no parent
	 * will try again next time.
	 */
	public static Boolean	hasFixedViewZOrder = false;

	/**
	 * The AIR sets the surface view on top of everything
	 * <p>
	 * We need to do this manual stuff to get it back underneath...
	 */
    public static void fixBaseViewZOrder()
    {
    	try 
    	{
    		if (!hasFixedViewZOrder)
    		{
    			Logger.d( TAG, "fixBaseViewZOrder()" );
    			
    			SurfaceView airView = (SurfaceView) FREUtils.getAIRWindowSurfaceView(ApplicationExtension.context);
    			if (airView != null)
    			{			 			
    				ViewGroup apv = (ViewGroup) airView.getParent();
    				if (apv != null)
    				{
    					// The view is detached and re-attached so that the changed z-order flags
    					// are applied when its surface is attached to the window again.
    					apv.removeView( airView );					
    					airView.setZOrderMediaOverlay(false);
    					airView.setZOrderOnTop(false);
    					airView.requestFocus();
    					apv.addView( airView );
    					hasFixedViewZOrder = true;
    				}
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		Errors.handleException( e );
    	}
    }
    
    /**
     * Locates the Map SurfaceView and adds it behind all other views
     */
    public static void fixMapViewZOrder(Activity activity)
    {
    	Logger.d( TAG, "fixMapViewZOrder()" );

    	try
    	{
    		ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
    		SurfaceView mapView = (SurfaceView) findMapSurfaceView( viewGroup );
    	
    		if (mapView != null)
    		{
    			ViewGroup mpv = (ViewGroup) mapView.getParent();
    			mpv.removeView( mapView );
    			mapView.setZOrderMediaOverlay( true );
    			// Index 0 places it before its siblings, and the media overlay flag keeps its
    			// surface above a regular SurfaceView but below the window.
    			mpv.addView( mapView, 0 );
    		}
    	}
    	catch (Exception e)
    	{
    		Errors.handleException( e );
    	}
    }
    
    /**
     * Locates the map SurfaceView within the hierarchy
     */
    public static View findMapSurfaceView(ViewGroup viewGroup)
    {
    	if (viewGroup == null)
    		return null;
    	
    	try
    	{
			// Depth-first search that returns the first SurfaceView whose class name contains
			// maps; ViewGroups are searched rather than tested, and a match found in a child ends
			// the loop.
			for (int i = 0; i < viewGroup.getChildCount(); ++i)
			{
				View v = viewGroup.getChildAt( i );
				if (v instanceof ViewGroup)
				{
					View m = findMapSurfaceView( (ViewGroup) v );
					if (m != null) 
						return m;
				}
				else if (v instanceof SurfaceView && v.getClass().getName().indexOf( "maps" ) > -1)
				{
					Logger.d( TAG, "Found MAP view: " + v.getClass().getName() );
					return v;
				}
			}
    	}
    	catch (Exception e)
    	{
    		Errors.handleException( e );
    	}
    	return null;
    }
}
