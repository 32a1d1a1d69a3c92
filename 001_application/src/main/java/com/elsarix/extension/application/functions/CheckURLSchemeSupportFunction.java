/*
 * Tells the caller whether any installed activity can handle a VIEW intent for the given URL. It
 * asks the PackageManager for matching activities and wraps the answer as a boolean FREObject.
 */
package com.elsarix.extension.application.functions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.application.ApplicationContext;
import com.elsarix.extension.application.utils.Errors;

import java.util.List;

public class CheckURLSchemeSupportFunction
        implements FREFunction
{

    @Override
    public FREObject call (FREContext context, FREObject[] args)
    {

        FREObject result = null;

        try
        {
            // Stays false when ctx.v is false, so the caller then gets false rather than null.
            Boolean canOpen = false;

            ApplicationContext ctx = (ApplicationContext)context;
            if (ctx.v)
            {
                String url = args[0].getAsString();

                PackageManager packageManager = context.getActivity().getPackageManager();

                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
                // MATCH_DEFAULT_ONLY keeps only activities in the DEFAULT category, the ones a
                // plain startActivity could launch; a single match is enough for true.
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                                                                              PackageManager.MATCH_DEFAULT_ONLY);
                canOpen = (list.size()>0);
            }

            result = FREObject.newObject(canOpen);
        }
        catch (Exception e)
        {
            // On any failure, result stays null, so the caller receives null rather than false.
            Errors.handleException(context, e);
        }

        return result;
    }

}
