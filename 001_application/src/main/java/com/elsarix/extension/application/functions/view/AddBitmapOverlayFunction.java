/*
 * Bridges an AIR call to the view controller when the context's v field is true: the first
 * argument's bitmap data becomes an Android Bitmap and is passed to addBitmapOverlay, and null is
 * always returned.
 */
package com.elsarix.extension.application.functions.view;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREImageUtils;
import com.elsarix.extension.application.ApplicationContext;

public class AddBitmapOverlayFunction
        implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        try
        {
            ApplicationContext applicationContext = (ApplicationContext) context;
            if (applicationContext.v)
            {
                // A missing or non-bitmap first argument throws here, and the empty catch below
                // swallows it, so the caller still gets null.
                Bitmap bitmap = FREImageUtils.bitmapDataToBitmap((FREBitmapData) args[0]);
                applicationContext.controller().view().addBitmapOverlay(bitmap);
            }
        }
        catch (Exception e)
        {
        }

        return null;
    }

}
