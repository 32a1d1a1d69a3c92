/*
 * Builds lists of CameraMode entries from a legacy camera's supported picture sizes and matches
 * requested sizes against them. getPreviewModes and getCameraModes list each supported size as a
 * CUSTOM picture mode, then append preset entries resolved through getPresetMode. getCameraModes
 * also tries 3840x2160. A preset either takes the size whose area is nearest a target derived from
 * the smallest and largest areas, or needs an exact width and height match. When there is no exact
 * match, that preset is left out of the list.
 */
package com.elsarix.extension.camera.controller.legacy.utils;

import android.hardware.Camera;

import com.elsarix.extension.camera.controller.CameraMode;

import java.util.ArrayList;
import java.util.List;

public class CameraLegacyModeUtils
{

	public static ArrayList<CameraMode> getPreviewModes( Camera cam )
	{
		ArrayList<CameraMode> modes = new ArrayList<CameraMode>();
		// Both list builders read supported picture sizes, not preview sizes.
		List<Camera.Size> pictureSizes = cam.getParameters().getSupportedPictureSizes();
		for (Camera.Size size : pictureSizes)
		{
			CameraMode mode = new CameraMode();
			mode.mode = CameraMode.CUSTOM;
			mode.width = size.width;
			mode.height = size.height;
			mode.type = CameraMode.TYPE_PICTURE;
			modes.add( mode );
		}
		
		// Presets are appended after the custom entries, so a size can appear twice: once as
		// CUSTOM and once under a preset name.
		CameraMode m = getPresetMode( CameraMode.PRESET_PHOTO, pictureSizes );
		if (m != null) modes.add( m );
		m = getPresetMode( CameraMode.PRESET_HIGH, pictureSizes );
		if (m != null) modes.add( m );
		m = getPresetMode( CameraMode.PRESET_MEDIUM, pictureSizes );
		if (m != null) modes.add( m );
		m = getPresetMode( CameraMode.PRESET_LOW, pictureSizes );
		if (m != null) modes.add( m );
		m = getPresetMode( CameraMode.PRESET_352x288, pictureSizes );
		if (m != null) modes.add( m );
		m = getPresetMode( CameraMode.PRESET_640x480, pictureSizes );
		if (m != null) modes.add( m );
		m = getPresetMode( CameraMode.PRESET_1280x720, pictureSizes );
		if (m != null) modes.add( m );
		m = getPresetMode( CameraMode.PRESET_1920x1080, pictureSizes );
		if (m != null) modes.add( m );
		return modes;
	}
	
	
	public static ArrayList<CameraMode> getCameraModes( Camera cam )
	{
		ArrayList<CameraMode> modes = new ArrayList<CameraMode>();
		List<Camera.Size> pictureSizes = cam.getParameters().getSupportedPictureSizes();
		for (Camera.Size size : pictureSizes)
		{
			CameraMode mode = new CameraMode();
			mode.mode = CameraMode.CUSTOM;
			mode.width = size.width;
			mode.height = size.height;
			mode.type = CameraMode.TYPE_PICTURE;
			modes.add( mode );
		}
		
		CameraMode m = getPresetMode( CameraMode.PRESET_PHOTO, pictureSizes );
		if (m != null) modes.add( m );
		m = getPresetMode( CameraMode.PRESET_HIGH, pictureSizes );
		if (m != null) modes.add( m );
		m = getPresetMode( CameraMode.PRESET_MEDIUM, pictureSizes );
		if (m != null) modes.add( m );
		m = getPresetMode( CameraMode.PRESET_LOW, pictureSizes );
		if (m != null) modes.add( m );
		m = getPresetMode( CameraMode.PRESET_352x288, pictureSizes );
		if (m != null) modes.add( m );
		m = getPresetMode( CameraMode.PRESET_640x480, pictureSizes );
		if (m != null) modes.add( m );
		m = getPresetMode( CameraMode.PRESET_1280x720, pictureSizes );
		if (m != null) modes.add( m );
		m = getPresetMode( CameraMode.PRESET_1920x1080, pictureSizes );
		if (m != null) modes.add( m );
		m = getPresetMode( CameraMode.PRESET_3840x2160, pictureSizes );
		if (m != null) modes.add( m );
		return modes;
	}
	
	
	
	public static CameraMode getPresetMode( String mode, List<Camera.Size> sizes )
	{
		CameraMode cm = null;
		// With an empty list no size is visited, every lookup below finds nothing, and the method
		// returns null.
		int minArea = Integer.MAX_VALUE;
		int maxArea = Integer.MIN_VALUE;
		for (Camera.Size s : sizes)
		{
			int area = s.width*s.height;
			if (area < minArea) minArea = area;
			if (area > maxArea) maxArea = area;
		}
		// The targets sit 50% and 30% of the way from the smallest area to the largest. For areas
		// 76800 and 12000000, high = 5961600 + 76800 = 6038400 and medium = 3576960 + 76800 =
		// 3653760.
		int high   = (int)Math.floor( (maxArea-minArea)*0.5 ) + minArea;
		int medium = (int)Math.floor( (maxArea-minArea)*0.3 ) + minArea;
		
		if (CameraMode.PRESET_PHOTO.equals( mode ))
		{
			cm = getNearestModeByArea( maxArea, sizes ); 
		} else if (CameraMode.PRESET_HIGH.equals( mode ))
		{
			cm = getNearestModeByArea( high, sizes );
		} else if (CameraMode.PRESET_MEDIUM.equals( mode ))
		{
			cm = getNearestModeByArea( medium, sizes );
		} else if (CameraMode.PRESET_LOW.equals( mode ))
		{
			cm = getNearestModeByArea( minArea, sizes ); 
		} else if (CameraMode.PRESET_352x288.equals( mode ))
		{
			cm = getModeBySize( 352, 288, sizes );
		} else if (CameraMode.PRESET_640x480.equals( mode ))
		{
			cm = getModeBySize( 640, 480, sizes );
		} else if (CameraMode.PRESET_1280x720.equals( mode ))
		{
			cm = getModeBySize( 1280, 720, sizes );
		} else if (CameraMode.PRESET_1920x1080.equals( mode ))
		{
			cm = getModeBySize( 1920, 1080, sizes );
		} else if (CameraMode.PRESET_3840x2160.equals( mode ))
		{
			cm = getModeBySize( 3840, 2160, sizes );
		}
		
		// The preset name replaces the mode on the match, so callers can tell which preset chose
		// the size; an unknown name returns null.
		if (cm != null) cm.mode = mode;
		return cm;
	}
	
	
	
	/**
	 * Find the closest matching camera mode to that specified
	 */
	public static CameraMode getNearestMode( CameraMode mode, List<Camera.Size> sizes )
	{
		// An exact size is preferred; otherwise the size with the nearest area is taken, so a
		// request for 1000x1000 gets the size closest to 1000000 pixels.
		CameraMode m = getModeBySize( mode.width, mode.height, sizes );
		if (m == null)
		{
			m = getNearestModeByArea( mode.width*mode.height, sizes );
		}
		return m;
	}
	
	
	public static CameraMode getModeBySize( int width, int height, List<Camera.Size> sizes )
	{
		for (Camera.Size s : sizes)
		{
			// Both dimensions must match in order, so 480x640 does not match a requested 640x480.
			if (s.width == width && s.height == height)
				return new CameraMode( s.width, s.height );
		}
		return null;
	}
	
	
	public static CameraMode getNearestModeByArea( int area, List<Camera.Size> sizes )
	{
		CameraMode nearest = null;
		int minDiffArea = Integer.MAX_VALUE;
		for (Camera.Size s : sizes)
		{
			// The strict comparison keeps the earlier size on a tie: with target 100 and areas 90
			// then 110, the 90 entry wins.
			if (Math.abs(s.width*s.height - area) < minDiffArea)
			{
				// Store a new closest match
				minDiffArea = Math.abs(s.width*s.height - area);
				// The mode field is not set here; getPresetMode sets it afterwards for preset
				// lookups.
				nearest = new CameraMode();
				nearest.width = s.width;
				nearest.height = s.height;
				nearest.type = CameraMode.TYPE_PICTURE;
			}
		}
		// Returns null only when the list is empty.
		return nearest;
	}
	
}
