/*
 * Sets the app icon badge count through ShortcutBadger, using the activity from the extension
 * context. The context is kept until dispose clears it.
 */
package com.elsarix.extension.notifications.badge;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.core.utils.LogUtil;
import com.elsarix.extension.notifications.NotificationsExtension;
import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeController
{
    public static final String TAG = BadgeController.class.getSimpleName();


    public BadgeController(IExtensionContext extensionContext)
    {
        _extContext = extensionContext;
    }

    public void dispose()
    {
        _extContext = null;
    }


    /**
     * Returns ShortcutBadger's result. Any exception is printed and reported as false. After
     * dispose the null context throws inside the try, so the call returns false.
     */
    public boolean setBadgeNumber( int number )
    {
        LogUtil.d(NotificationsExtension.ID, TAG, "setBadgeNumber( %d )", number );
        try
        {
            return ShortcutBadger.applyCount( _extContext.getActivity(), number );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }




    private IExtensionContext _extContext;

}
