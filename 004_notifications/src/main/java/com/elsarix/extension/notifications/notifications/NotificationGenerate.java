/*
 * Static helpers that turn NotificationData fields into settings on a NotificationCompat.Builder:
 * channel choice, accent colour, sound, vibration and light defaults, and an optional custom
 * layout with a background image. A sound is looked up first as a raw resource, then as an app
 * asset copied into the extension's FileProvider so the system UI can read it. Images come from
 * asset files, and getAssetImage can crop and scale them to a square large-icon size through
 * adjustBitmapForIcon. addBackgroundImage reuses a bitmap already present on the data, so one
 * filled in earlier is not loaded again.
 */
package com.elsarix.extension.notifications.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.elsarix.core.utils.Assets;
import com.elsarix.core.utils.FileProviderUtils;
import com.elsarix.extension.notifications.R;
import com.elsarix.extension.notifications.content.FileProvider;
import com.elsarix.extension.notifications.notifications.data.NotificationData;
import com.elsarix.extension.notifications.utils.Errors;
import com.elsarix.extension.notifications.utils.Logger;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class NotificationGenerate
{

    private static final String TAG = NotificationGenerate.class.getSimpleName();

    /**
     * Picks the channel ID on Android O and above: a non-empty channelID is returned unchanged,
     * otherwise the first channel the app has registered. Any failure while reading channels is
     * ignored, and below O or with no channels the result is an empty string.
     */
    public static String getChannel(Context context, String channelID)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (channelID != null && channelID.length() > 0) return channelID;

            try
            {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                List<NotificationChannel> channels = notificationManager.getNotificationChannels();
                if (channels.size() > 0)
                {
                    return channels.get(0).getId();
                }
            } catch (Exception e)
            {
            }
        }
        return "";
    }


    /**
     * Sets the accent colour from data.colour, falling back to black when it is null or empty; a
     * string Color.parseColor cannot parse throws IllegalArgumentException, which is not caught in
     * this method.
     */
    public static void addColour(Context context, NotificationData data, NotificationCompat.Builder mBuilder)
    {
        if (data.colour != null && data.colour.length() > 0)
        {
            mBuilder.setColor(Color.parseColor(data.colour));
        } else
        {
            mBuilder.setColor(Color.BLACK);
        }
    }

    public static void addSounds(Context context, NotificationData data, NotificationCompat.Builder mBuilder)
    {
        // Bitmask of Notification default flags, built up below and applied once by setDefaults;
        // for example, sound set to DEFAULT_SOUND and lights set to DEFAULT_LIGHTS give
        // DEFAULT_SOUND | DEFAULT_LIGHTS while vibration stays off.
        int defaults = 0;

        if (data.sound != null)
        {
            if (NotificationData.DEFAULT_SOUND.equals(data.sound))
            {
                defaults = defaults | Notification.DEFAULT_SOUND;
            } else
            {
                // Any other sound name is resolved to a URI and set explicitly rather than through
                // the defaults mask; a null URI leaves the notification without a custom sound and
                // is only logged.
                Uri notificationSound = getUriForSound(context, data.sound);
                if (notificationSound != null)
                {
                    Logger.d(TAG, "Adding notification sound: %s", notificationSound.toString());
                    mBuilder.setSound(notificationSound);
                } else
                {
                    Logger.d(TAG, "ERROR:: Sound not found [%s]", data.sound);
                }
            }
        }

        // Calling equals on the constant means a null vibrate or lights value simply leaves that
        // flag out.
        if (NotificationData.DEFAULT_VIBRATE.equals(data.vibrate))
        {
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }

        if (NotificationData.DEFAULT_LIGHTS.equals(data.lights))
        {
            defaults = defaults | Notification.DEFAULT_LIGHTS;
        }

        mBuilder.setDefaults(defaults);
    }


    /**
     * @param context   - Context
     * @param soundFile - The name of the file in the _res/raw_ folder or the asset name
     * @return The URI for the file
     */
    public static Uri getUriForSound(Context context, String soundFile)
    {
        // Resolves in two stages: a raw resource with that name gives an android.resource URI,
        // otherwise the name is treated as an asset and copied into the FileProvider. Returns null
        // when neither works or when any exception occurs.
        Uri soundUri = null;
        try
        {
            String pkgName = context.getApplicationContext().getPackageName();
            int soundId = context.getResources().getIdentifier(soundFile, "raw", pkgName);
            // getIdentifier returns 0 when no raw resource matches, which sends the lookup on to
            // the assets.
            if (soundId != 0)
            {
                Logger.d(TAG, "Using sound resource: raw/%s", soundFile);
                soundUri = Uri.parse(String.format(Locale.US, "android.resource://%s/raw/%s", pkgName, soundFile));
            } else
            {
                String sound = soundFile;
                // Only a name that is not an existing asset and has no extension gets ".mp3"
                // appended; for example "chime" becomes "chime.mp3", while a missing "chime.wav"
                // is passed on unchanged.
                if (!Assets.exists(context, sound))
                {
                    String ext = MimeTypeMap.getFileExtensionFromUrl(sound);
                    if (ext.length() == 0)
                    {
                        // no extension given, assume an mp3
                        sound = soundFile + ".mp3";
                    }
                }
                soundUri = FileProviderUtils.copyAssetToProvider(context, FileProvider.authority(context), sound);
                if (soundUri != null)
                {
                    // The system UI package plays the sound, so after a successful copy it is
                    // granted persistable read access to the provider URI.
                    Logger.d(TAG, "Using sound asset: %s", sound);

                    // Grant the SystemUI package access to this uri
                    context.grantUriPermission("com.android.systemui",
                            soundUri,
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
                } else
                {
                    Logger.d(TAG, "ERROR:: Sound not found [%s]", soundFile);
                }
            }
        } catch (Exception e)
        {
            Errors.handleException(e);
        }

        return soundUri;
    }


    /**
     * Builds a custom content view showing title, body and the background image; when neither the
     * data nor the named asset yields a bitmap, the builder is left untouched.
     */
    public static void addBackgroundImage(Context context, NotificationData data, NotificationCompat.Builder mBuilder)
    {
        // A bitmap already set, such as one downloaded by NotificationTask, takes precedence; the
        // asset is decoded only when none exists, and the result is stored back on the data.
        if (data.backgroundImageBitmap == null && data.backgroundImage != null && data.backgroundImage.length() > 0)
        {
            data.backgroundImageBitmap = getAssetImage(context, data.backgroundImage, false);
        }

        if (data.backgroundImageBitmap != null)
        {
            RemoteViews mContentView = new RemoteViews(context.getPackageName(), R.layout.elsarix_notifications_bgimage_layout);
            mContentView.setTextViewText(R.id.elsarix_notifications_bgimage_title, data.title);
            mContentView.setTextViewText(R.id.elsarix_notifications_bgimage_body, data.body);
            // The same parsed colour is applied to both title and body; a null or empty colour
            // keeps the layout's own text colours.
            if (data.backgroundImageTextColour != null && data.backgroundImageTextColour.length() > 0)
            {
                mContentView.setTextColor(R.id.elsarix_notifications_bgimage_title, Color.parseColor(data.backgroundImageTextColour));
                mContentView.setTextColor(R.id.elsarix_notifications_bgimage_body, Color.parseColor(data.backgroundImageTextColour));
            }
            mContentView.setImageViewBitmap(R.id.elsarix_notifications_bgimage_image, data.backgroundImageBitmap);
            // setContent replaces the standard notification layout with this RemoteViews.
            mBuilder.setContent(mContentView);
        }
    }


    /**
     * Decodes an asset file as ARGB_8888, optionally squared and scaled for a large icon; returns
     * null when the file is absent, decoding fails or memory runs out.
     */
    public static Bitmap getAssetImage(Context context, String name, boolean adjustForIcon)
    {
        File file = Assets.getAssetFile(context, name);
        if (file != null && file.exists())
        {
            try
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (adjustForIcon && bmp != null)
                {
                    return adjustBitmapForIcon(context, bmp);
                }
                return bmp;
            } catch (OutOfMemoryError oom)
            {
                // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch
                // to end in a null result.
                Logger.d(TAG, "getAssetImage:OutOfMemoryError: %s", oom.getMessage());
            } catch (Exception e)
            {
                Logger.d(TAG, "getAssetImage:ERROR:%s", e.getMessage());
            }
        }
        return null;
    }

    public static Bitmap adjustBitmapForIcon(Context context, Bitmap bmp)
    {
        Bitmap icon = bmp;

        // Crops the centred square whose side is the shorter dimension: a 300x200 bitmap gives x =
        // 150 - 100 = 50, y = 0 and a 200x200 square, while a 200x300 bitmap gives x = 0 and y =
        // 50.
        if (bmp.getWidth() >= bmp.getHeight())
        {
            icon = Bitmap.createBitmap(
                    bmp,
                    bmp.getWidth() / 2 - bmp.getHeight() / 2,
                    0,
                    bmp.getHeight(),
                    bmp.getHeight()
            );
        } else
        {
            icon = Bitmap.createBitmap(
                    bmp,
                    0,
                    bmp.getHeight() / 2 - bmp.getWidth() / 2,
                    bmp.getWidth(),
                    bmp.getWidth()
            );
        }

        // getDimension returns the platform large-icon width in pixels, truncated here to an int,
        // and the square is scaled to that size without filtering.
        final int IMAGE_MAX_SIZE = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
        icon = Bitmap.createScaledBitmap(icon, IMAGE_MAX_SIZE, IMAGE_MAX_SIZE, false);

        return icon;
    }

}
