/*
 * Lists the output sizes a camera supports and resolves a requested CameraMode to one of them,
 * using YUV_420_888 sizes for preview and JPEG sizes for still capture. Each list holds one mode
 * per supported size, followed by every named preset that resolves on that device. Presets resolve
 * either by area, relative to the device's smallest and largest sizes, or by an exact width and
 * height match. A custom mode resolves to the nearest area in the getValid methods and to an exact
 * size in the get methods. Null is returned when the format has no sizes or nothing matches.
 */
package com.elsarix.extension.camera.controller.camera2.utils;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Size;

import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.utils.Logger;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2ModeUtils
{
    public static final String TAG = Camera2ModeUtils.class.getSimpleName();


    public static ArrayList<CameraMode> getPreviewModes( CameraCharacteristics characteristics )
    {
        Logger.d( TAG, "getPreviewModes()" );

        ArrayList<CameraMode>   modes       = new ArrayList<CameraMode>();
        // getOutputSizes returns null when the format isn't supported for output, and in that case
        // the returned list is empty.
        StreamConfigurationMap  map         = characteristics.get( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
        Size[]                  streamSizes = map.getOutputSizes( ImageFormat.YUV_420_888 );

        if (streamSizes != null) {

            // Raw sizes come first; the presets appended after them may repeat one of these sizes,
            // but they carry the preset name in their mode field.
            for (Size s : streamSizes) {
                CameraMode m = new CameraMode( s.getWidth(), s.getHeight() );
                modes.add( m );
            }

            // Unlike the capture list, this one has no PRESET_PHOTO or 3840x2160 entry.
            CameraMode m;
            if ((m = getPresetMode( CameraMode.PRESET_HIGH, streamSizes )) != null)
            {
                modes.add( m );
            }
            if ((m = getPresetMode( CameraMode.PRESET_MEDIUM, streamSizes )) != null)
            {
                modes.add( m );
            }
            if ((m = getPresetMode( CameraMode.PRESET_LOW, streamSizes )) != null)
            {
                modes.add( m );
            }
            if ((m = getPresetMode( CameraMode.PRESET_352x288, streamSizes )) != null)
            {
                modes.add( m );
            }
            if ((m = getPresetMode( CameraMode.PRESET_640x480, streamSizes )) != null)
            {
                modes.add( m );
            }
            if ((m = getPresetMode( CameraMode.PRESET_1280x720, streamSizes )) != null)
            {
                modes.add( m );
            }
            if ((m = getPresetMode( CameraMode.PRESET_1920x1080, streamSizes )) != null)
            {
                modes.add( m );
            }
        }

        return modes;
    }


    public static ArrayList<CameraMode> getCameraModes( CameraCharacteristics characteristics )
    {
        Logger.d( TAG, "getCameraModes()" );

        ArrayList<CameraMode>   modes       = new ArrayList<CameraMode>();
        StreamConfigurationMap  map         = characteristics.get( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
        Size[]                  streamSizes = map.getOutputSizes( ImageFormat.JPEG );

        if (streamSizes != null) {

            for (Size s : streamSizes) {
                CameraMode m = new CameraMode( s.getWidth(), s.getHeight() );
                modes.add( m );
            }

            CameraMode m;
            // PRESET_PHOTO resolves to the largest JPEG size, because it targets the maximum area
            // exactly.
            if ((m = getPresetMode( CameraMode.PRESET_PHOTO, streamSizes )) != null)
            {
                modes.add( m );
            }
            if ((m = getPresetMode( CameraMode.PRESET_HIGH, streamSizes )) != null)
            {
                modes.add( m );
            }
            if ((m = getPresetMode( CameraMode.PRESET_MEDIUM, streamSizes )) != null)
            {
                modes.add( m );
            }
            if ((m = getPresetMode( CameraMode.PRESET_LOW, streamSizes )) != null)
            {
                modes.add( m );
            }
            if ((m = getPresetMode( CameraMode.PRESET_352x288, streamSizes )) != null)
            {
                modes.add( m );
            }
            if ((m = getPresetMode( CameraMode.PRESET_640x480, streamSizes )) != null)
            {
                modes.add( m );
            }
            if ((m = getPresetMode( CameraMode.PRESET_1280x720, streamSizes )) != null)
            {
                modes.add( m );
            }
            if ((m = getPresetMode( CameraMode.PRESET_1920x1080, streamSizes )) != null)
            {
                modes.add( m );
            }
            if ((m = getPresetMode( CameraMode.PRESET_3840x2160, streamSizes )) != null)
            {
                modes.add( m );
            }
        }

        return modes;
    }


    /**
     * A custom mode always resolves to some size when sizes exist, because nearest-area search
     * can't fail on a non-empty array; a preset can still give null.
     */
    public static CameraMode getValidPreviewMode( CameraMode mode, CameraCharacteristics characteristics )
    {
        StreamConfigurationMap  map         = characteristics.get( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
        Size[]                  streamSizes = map.getOutputSizes( ImageFormat.YUV_420_888 );

        if (streamSizes != null)
        {
            if (mode.mode.equals( CameraMode.CUSTOM ))
            {
                return getNearestMode( mode, streamSizes );
            }

            return getPresetMode( mode.mode, streamSizes );
        }

        return null;
    }


    public static CameraMode getValidCameraMode( CameraMode mode, CameraCharacteristics characteristics )
    {
        StreamConfigurationMap  map         = characteristics.get( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
        Size[]                  streamSizes = map.getOutputSizes( ImageFormat.JPEG );

        if (streamSizes != null)
        {
            if (mode.mode.equals( CameraMode.CUSTOM ))
            {
                return getNearestMode( mode, streamSizes );
            }
            return getPresetMode( mode.mode, streamSizes );
        }

        return null;
    }


    /**
     * Unlike getValidPreviewMode, a custom mode here must match a supported size exactly, or null
     * is returned.
     */
    public static CameraMode getPreviewMode( CameraMode mode, CameraCharacteristics characteristics )
    {
        StreamConfigurationMap  map         = characteristics.get( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
        Size[]                  streamSizes = map.getOutputSizes( ImageFormat.YUV_420_888 );

        if (streamSizes != null)
        {
            if (mode.mode.equals( CameraMode.CUSTOM ))
            {
                return getModeBySize( mode.width, mode.height, streamSizes );
            }
            return getPresetMode( mode.mode, streamSizes );
        }

        return null;
    }


    public static CameraMode getCameraMode( CameraMode mode, CameraCharacteristics characteristics )
    {
        StreamConfigurationMap  map         = characteristics.get( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
        Size[]                  streamSizes = map.getOutputSizes( ImageFormat.JPEG );

        if (streamSizes != null)
        {
            if (mode.mode.equals( CameraMode.CUSTOM ))
            {
                return getModeBySize( mode.width, mode.height, streamSizes );
            }
            return getPresetMode( mode.mode, streamSizes );
        }

        return null;
    }




    /**
     * With areas 307200 (640x480), 921600 (1280x720) and 2073600 (1920x1080), high is 1190400 and
     * is nearest to 1280x720; medium is about 837120 and is also nearest to 1280x720; low is
     * 640x480. The fixed-size presets only match when that exact size is listed.
     */
    private static CameraMode getPresetMode( String mode, Size[] sizes )
    {
        CameraMode cm = null;

        int minArea = Integer.MAX_VALUE;
        int maxArea = Integer.MIN_VALUE;
        int area;
        for (Size s : sizes)
        {
            // Min and max are taken over all sizes, so the area presets scale with what this
            // device offers rather than with fixed pixel counts.
            area = s.getWidth() * s.getHeight();
            if (area < minArea) minArea = area;
            if (area > maxArea) maxArea = area;
        }
        final int high   = (int)Math.floor( (maxArea - minArea) * 0.5 ) + minArea;
        final int medium = (int)Math.floor( (maxArea - minArea) * 0.3 ) + minArea;

        if (CameraMode.PRESET_PHOTO.equals( mode ))
        {
            cm = getNearestModeByArea( maxArea, sizes );
        }
        else if (CameraMode.PRESET_HIGH.equals( mode ))
        {
            cm = getNearestModeByArea( high, sizes );
        }
        else if (CameraMode.PRESET_MEDIUM.equals( mode ))
        {
            cm = getNearestModeByArea( medium, sizes );
        }
        else if (CameraMode.PRESET_LOW.equals( mode ))
        {
            cm = getNearestModeByArea( minArea, sizes );
        }
        else if (CameraMode.PRESET_352x288.equals( mode ))
        {
            cm = getModeBySize( 352,288, sizes );
        }
        else if (CameraMode.PRESET_640x480.equals( mode ))
        {
            cm = getModeBySize( 640, 480, sizes );
        }
        else if (CameraMode.PRESET_1280x720.equals( mode ))
        {
            cm = getModeBySize( 1280, 720, sizes );
        }
        else if (CameraMode.PRESET_1920x1080.equals( mode ))
        {
            cm = getModeBySize( 1920, 1080, sizes );
        }
        else if (CameraMode.PRESET_3840x2160.equals( mode ))
        {
            cm = getModeBySize( 3840, 2160, sizes );
        }

        // Stamping the preset name lets callers tell which preset produced the size; a mode string
        // that matches no branch leaves cm null.
        if (cm != null) cm.mode = mode;
        return cm;
    }




    /**
     * The target is the requested width times height, so any aspect ratio with a close area can
     * win, e.g. 1000x500 (500000) may pick 800x600 (480000).
     */
    public static CameraMode getNearestMode( CameraMode mode, Size[] sizes )
    {
        return getNearestModeByArea( mode.width*mode.height, sizes );
    }


    /**
     * Returns a new mode for the first listed size equal to width and height, or null if none is
     * equal.
     */
    private static CameraMode getModeBySize( int width, int height, Size[] sizes )
    {
        for (Size s : sizes)
        {
            if (s.getWidth() == width && s.getHeight() == height)
            {
                return new CameraMode( s.getWidth(), s.getHeight() );
            }
        }
        return null;
    }


    /**
     * The strict comparison keeps the earliest size among ties: for a target of 500000 with areas
     * 400000 and 600000, whichever comes first in the array wins. The result is null only when the
     * array is empty.
     */
    private static CameraMode getNearestModeByArea( int area, Size[] sizes )
    {
        CameraMode   nearest = null;
        int         minDiffArea = Integer.MAX_VALUE;

        for (Size s : sizes)
        {
            if (Math.abs( s.getWidth() * s.getHeight() - area ) < minDiffArea)
            {
                minDiffArea = Math.abs( s.getWidth() * s.getHeight() - area );
                nearest = new CameraMode( s.getWidth(), s.getHeight() );
            }
        }

        return nearest;
    }


}
