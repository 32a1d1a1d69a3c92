/*
 * Carries a CameraMode to and from the runtime as a plain Object with the four properties mode,
 * type, width and height. Both directions use the same property names, so a mode sent out by
 * freModeFromMode reads back with the same fields through modeFromFREObject.
 */
package com.elsarix.extension.camera;

import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.controller.CameraMode;

/**
 * Converts camera modes to and from the runtime's plain objects {mode, type, width, height}.
 */
public class CameraFREUtils
{

    public static FREObject freModeFromMode( CameraMode mode ) throws Exception
    {
        // Creates an empty runtime Object; the four properties are then set on it one at a time.
        FREObject modeObject = FREObject.newObject( "Object", null );
        modeObject.setProperty( "mode", FREObject.newObject( mode.mode ) );
        modeObject.setProperty( "type", FREObject.newObject( mode.type ) );
        modeObject.setProperty( "width", FREObject.newObject( mode.width ) );
        modeObject.setProperty( "height", FREObject.newObject( mode.height ) );
        return modeObject;
    }


    /**
     * Any failed property read propagates as the declared Exception, and the half-filled mode is
     * dropped.
     */
    public static CameraMode modeFromFREObject( FREObject modeObject ) throws Exception
    {
        CameraMode mode = new CameraMode();
        mode.mode = modeObject.getProperty( "mode" ).getAsString();
        mode.type = modeObject.getProperty( "type" ).getAsString();
        mode.width = modeObject.getProperty( "width" ).getAsInt();
        mode.height = modeObject.getProperty( "height" ).getAsInt();
        return mode;
    }

}
