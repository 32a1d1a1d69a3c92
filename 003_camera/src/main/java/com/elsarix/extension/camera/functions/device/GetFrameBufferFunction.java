/*
 * Copies the device's current frame bytes into a ByteArray that the caller passes as the second
 * argument. The ByteArray is first resized to the device's frame buffer length, then acquired so
 * its backing ByteBuffer can be written in place, and released again before returning. The result
 * is true only when getFrameBytes reports success.
 */
package com.elsarix.extension.camera.functions.device;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GetFrameBufferFunction implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {
        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;
            boolean success = false;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();
                ICameraDevice device = ctx.controller().getDevice(deviceId);
                if (device != null)
                {
                    int length = device.getFrameBufferLength();
                    try
                    {
                        FREByteArray destination = (FREByteArray) args[1];
                        // Length is set before acquire, so the buffer obtained after acquiring
                        // already spans that many bytes.
                        destination.setProperty("length", FREObject.newObject(length));
                        destination.acquire();
                        try
                        {
                            ByteBuffer bytes = destination.getBytes();
                            bytes.position(0);
                            // Position and byte order are set here so that getFrameBytes writes
                            // from the first byte in little-endian order.
                            bytes.order(ByteOrder.LITTLE_ENDIAN);

                            success = device.getFrameBytes(bytes);
                        }
                        finally
                        {
                            // Released even if getFrameBytes throws; the catch below then keeps
                            // success false.
                            destination.release();
                        }
                    }
                    catch (Exception e)
                    {
                        // Failures in resizing, acquiring or copying are handled here, so a false
                        // result is still returned rather than the null the outer catch would
                        // leave.
                        com.elsarix.extension.camera.utils.Errors.handleException(e);
                    }

                }
            }
            result = FREObject.newObject(success);
        }
        catch (Exception e)
        {
            com.elsarix.extension.camera.utils.Errors.handleException(e);
        }
        return result;
    }

}
