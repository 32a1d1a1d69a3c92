/*
 * Native function that turns the controller's device list into an ActionScript array of plain
 * objects, one per device. Each object carries the device's id, name, position, orientation, torch
 * and flash flags and view angles. It also holds previewModes and cameraModes arrays, whose
 * entries are converted by CameraFREUtils.freModeFromMode.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.CameraFREUtils;
import com.elsarix.extension.camera.controller.CameraDeviceInfo;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.utils.Errors;

import java.util.ArrayList;

public class GetAvailableDevicesFunction implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {

        FREArray result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;
            // Starts as an empty list, so when ctx.v is false the function still returns a
            // zero-length array rather than null.
            ArrayList<CameraDeviceInfo> devices = new ArrayList<CameraDeviceInfo>();
            if (ctx.v)
            {
                devices = ctx.controller().getAvailableDevices();
            }

            // The array is sized to the device count up front and filled by index, so element i
            // matches devices.get(i).
            result = FREArray.newArray( devices.size() );
            for (int i = 0; i < devices.size(); ++i)
            {
                CameraDeviceInfo d = devices.get( i );
                // Creates an instance of the ActionScript Object class with no constructor
                // arguments; the properties below are set on it.
                FREObject deviceObject = FREObject.newObject( "Object" , null );
                deviceObject.setProperty( "id", FREObject.newObject( d.id ) );
                deviceObject.setProperty( "name", FREObject.newObject( d.name ) );
                deviceObject.setProperty( "position", FREObject.newObject( d.position ) );
                deviceObject.setProperty( "orientation", FREObject.newObject( d.orientation ) );
                deviceObject.setProperty( "hasTorch", FREObject.newObject( d.hasTorch ) );
                deviceObject.setProperty( "hasFlash", FREObject.newObject( d.hasFlash ) );
                deviceObject.setProperty( "horizontalViewAngle", FREObject.newObject( d.horizontalViewAngle ) );
                deviceObject.setProperty( "verticalViewAngle", FREObject.newObject( d.verticalViewAngle ) );

                // The two mode lists are converted separately and keep the controller's order; an
                // empty list gives an empty array.
                FREArray previewModesObject = FREArray.newArray( d.previewModes.size() );
                for (int j = 0; j < d.previewModes.size(); ++j)
                {
                    CameraMode mode = d.previewModes.get( j );
                    previewModesObject.setObjectAt( j, CameraFREUtils.freModeFromMode( mode ) );
                }
                deviceObject.setProperty( "previewModes", previewModesObject );

                FREArray cameraModesObject = FREArray.newArray( d.cameraModes.size() );
                for (int j = 0; j < d.cameraModes.size(); ++j)
                {
                    CameraMode mode = d.cameraModes.get( j );
                    cameraModesObject.setObjectAt( j, CameraFREUtils.freModeFromMode( mode ) );
                }
                deviceObject.setProperty( "cameraModes", cameraModesObject );

                result.setObjectAt( i, deviceObject );
            }

        }
        catch (Exception e)
        {
            // A throw after the outer array exists returns that array with only the devices set so
            // far; a throw before it, such as from a null device list, returns null.
            Errors.handleException( context, e );
        }

        return result;
    }

}
