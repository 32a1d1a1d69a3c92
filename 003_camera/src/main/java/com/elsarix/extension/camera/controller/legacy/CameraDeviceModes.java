/*
 * Translates CameraMode requests into picture sizes that the camera given to setCamera supports,
 * using CameraLegacyModeUtils, and records the chosen size in pictureWidth and pictureHeight.
 * CameraDevice sets the camera in initialise, clears it in release and writes the size fields
 * itself; the preview-mode methods forward to the picture-mode ones.
 */
package com.elsarix.extension.camera.controller.legacy;

import android.content.Context;
import android.hardware.Camera;

import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.controller.ICameraDeviceModes;
import com.elsarix.extension.camera.controller.legacy.utils.CameraLegacyModeUtils;
import com.elsarix.extension.camera.utils.Logger;

import java.util.ArrayList;

public class CameraDeviceModes
        implements ICameraDeviceModes
{
    public static final String TAG = CameraDeviceModes.class.getSimpleName();

    /**
     * Null until CameraDevice hands over an open camera, and again after release.
     */
    private Camera                      _camera;


    public CameraDeviceModes( Context context )
    {
    }


    /**
     * The last picture size applied, written by setCameraMode and by CameraDevice.initialise; 0
     * until then.
     */
    public int pictureWidth = 0;
    public int pictureHeight = 0;


    public void setCamera( Camera camera )
    {
        _camera = camera;
    }



    public ArrayList<CameraMode> getPreviewModes()
    {
        Logger.d( TAG, "getPreviewModes()" );
        return CameraLegacyModeUtils.getPreviewModes( _camera );
    }



    public ArrayList<CameraMode> getCameraModes()
    {
        Logger.d( TAG, "getCameraModes()" );
        return CameraLegacyModeUtils.getCameraModes( _camera );
    }



    /**
     * A CUSTOM mode takes the nearest supported size, any other mode its preset; without a camera
     * or a match it returns false and changes nothing.
     */
    public boolean setCameraMode( CameraMode mode )
    {
        Logger.d( TAG, "setCameraMode( %s : (%dx%d) )", mode.mode, mode.width, mode.height );
        boolean success = false;

        if (_camera != null)
        {
            CameraMode cameraMode = mode.mode.equals( CameraMode.CUSTOM )
                    ? CameraLegacyModeUtils.getNearestMode( mode, _camera.getParameters().getSupportedPictureSizes() )
                    : CameraLegacyModeUtils.getPresetMode( mode.mode, _camera.getParameters().getSupportedPictureSizes() );

            if (cameraMode != null)
            {
                // Fresh parameters are read, so only the picture size changes.
                Camera.Parameters params = _camera.getParameters();
                params.setPictureSize( cameraMode.width, cameraMode.height );
                _camera.setParameters( params );

                success = true;

                pictureWidth = cameraMode.width;
                pictureHeight = cameraMode.height;
            }
        }

        return success;
    }



    /**
     * Changes the picture size, not the preview size, since it forwards to setCameraMode.
     */
    public boolean setPreviewMode( CameraMode mode )
    {
        return setCameraMode( mode );
    }



    public boolean isPreviewModeSupported( CameraMode mode )
    {
        return isCameraModeSupported( mode );
    }



    /**
     * A CUSTOM mode is looked up by its width and height through getModeBySize rather than the
     * getNearestMode used by setCameraMode; without a camera every mode counts as unsupported.
     */
    public boolean isCameraModeSupported( CameraMode mode )
    {
        boolean modeSupported = false;

        CameraMode cameraMode = null;
        if (_camera != null)
        {
            cameraMode = mode.mode.equals( CameraMode.CUSTOM )
                    ? CameraLegacyModeUtils.getModeBySize( mode.width, mode.height, _camera.getParameters().getSupportedPictureSizes() )
                    : CameraLegacyModeUtils.getPresetMode( mode.mode, _camera.getParameters().getSupportedPictureSizes() );
        }

        if (cameraMode != null)
        {
            modeSupported = true;
        }
        return modeSupported;
    }








}
