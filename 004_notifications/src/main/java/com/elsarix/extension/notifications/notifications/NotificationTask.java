/*
 * Prepares a notification off the main thread: each of the large icon, style image and background
 * image that is given as a web URL is downloaded and decoded into the matching bitmap field on the
 * NotificationData. When the background work finishes, onPostExecute runs on the main thread and
 * passes the context and the filled-in data to the Notifications singleton, along with whether the
 * notification came from an alarm. getNotificationAssets is static, so it can also be called
 * directly from a worker thread.
 */
package com.elsarix.extension.notifications.notifications;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Patterns;

import com.elsarix.extension.notifications.notifications.data.NotificationData;
import com.elsarix.extension.notifications.utils.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationTask extends AsyncTask<Void, Void, Boolean>
{

    private static final String TAG = NotificationTask.class.getSimpleName();


    /**
     * Treats the notification as not coming from an alarm.
     */
    public NotificationTask(Context context, NotificationData data)
    {
        _context = context;
        _data = data;
        _fromAlarm = false;
    }

    public NotificationTask(Context context, NotificationData data, boolean fromAlarm)
    {
        _context = context;
        _data = data;
        _fromAlarm = fromAlarm;
    }


    @Override
    protected Boolean doInBackground(Void... params)
    {
        getNotificationAssets(_context, _data);

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // The context is set before processing so the singleton works with this task's context.
        Notifications.instance().setContext(_context);
        Notifications.instance().processNotification(_data, _fromAlarm);
    }


    /**
     * Only values matching Patterns.WEB_URL are downloaded, and other names are left untouched; a
     * response BitmapFactory cannot decode leaves the bitmap field null.
     */
    public static void getNotificationAssets(Context context, NotificationData data)
    {
        try
        {
            Logger.d(TAG, "getNotificationAssets(): largeIcon: %s", (data.largeIconName == null ? "null" : data.largeIconName));

            // The large icon has its own try, so a failed download is only printed and the style
            // and background downloads still run.
            if (data.largeIconName != null && Patterns.WEB_URL.matcher(data.largeIconName).matches())
            {
                HttpURLConnection connection = null;
                Logger.d(TAG, "getNotificationAssets(): DOWNLOADING LARGE ICON: %s", data.largeIconName);
                try
                {
                    URL url = new URL(data.largeIconName);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream in = connection.getInputStream();
                    data.largeIconBitmap = BitmapFactory.decodeStream(in);
                } catch (
                        Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    if (connection != null) connection.disconnect();
                }
            }

            // The style image and background image share the outer try, so an exception on the
            // style image skips the background download.
            if (data.style != null &&
                    data.style.image != null &&
                    Patterns.WEB_URL.matcher(data.style.image).matches())
            {
                URL url = new URL(data.style.image);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream in = connection.getInputStream();
                data.style.imageBitmap = BitmapFactory.decodeStream(in);
            }

            if (data.backgroundImage != null && Patterns.WEB_URL.matcher(data.backgroundImage).matches())
            {
                URL url = new URL(data.backgroundImage);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream in = connection.getInputStream();
                data.backgroundImageBitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Set by a constructor and read in doInBackground and onPostExecute.
     */
    private Context          _context;
    private NotificationData _data;
    private boolean          _fromAlarm;
}
