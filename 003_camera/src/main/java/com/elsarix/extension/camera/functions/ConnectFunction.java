/*
 * Native function that reads a device id and an options object from ActionScript, copies them into
 * a CameraParameters with separate preview and capture CameraMode entries, and then asks the
 * controller to connect. It returns the controller's success flag as a Boolean.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.controller.CameraParameters;
import com.elsarix.extension.camera.utils.Errors;

public class ConnectFunction implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {

        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;
            
            // Argument 0 is the device id; argument 1 is the options object whose properties are
            // read below.
            String deviceId = args[0].getAsString();

            CameraParameters options = new CameraParameters();

            // parse options

            options.enableFrameBuffer = args[1].getProperty( "enableFrameBuffer" ).getAsBool();
            options.prepareForCapture = args[1].getProperty( "prepareForCapture" ).getAsBool();

            // previewMode and cameraMode have the same shape: mode and type strings plus integer
            // width and height.
            FREObject previewModeObject = args[1].getProperty( "previewMode" );
            options.previewMode = new CameraMode();
            options.previewMode.mode = previewModeObject.getProperty( "mode" ).getAsString();
            options.previewMode.type = previewModeObject.getProperty( "type" ).getAsString();
            options.previewMode.width = previewModeObject.getProperty( "width" ).getAsInt();
            options.previewMode.height = previewModeObject.getProperty( "height" ).getAsInt();

            FREObject modeObject = args[1].getProperty( "cameraMode" );
            options.cameraMode = new CameraMode();
            options.cameraMode.mode = modeObject.getProperty( "mode" ).getAsString();
            options.cameraMode.type = modeObject.getProperty( "type" ).getAsString();
            options.cameraMode.width = modeObject.getProperty( "width" ).getAsInt();
            options.cameraMode.height = modeObject.getProperty( "height" ).getAsInt();

            // All options are parsed before connect is called, so a missing argument or a property
            // read that throws goes to the catch and no connection is attempted. If ctx.v is false
            // the call returns false without connecting.
            boolean success = false;
            if (ctx.v)
            {
                success = ctx.controller().connect( deviceId, options );
            }
            result = FREObject.newObject( success );

        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }

        return result;
    }

}
