/*
 * Reports whether the system can handle ACTION_SET_WALLPAPER and starts it. prefersChooser reads a
 * private flag that starts false.
 */
package com.mivorio.dev518376.app560809;

import android.app.Activity;
import android.content.Intent;

/**
 * How a wallpaper is set when the ATTACH_DATA chooser cannot be used: the system's own wallpaper
 * picker, where one exists.
 */
public class WallpaperSupport
{
  private static boolean chooserPreferred = false;

  public static boolean prefersChooser()
  {
    return chooserPreferred;
  }

  public static boolean hasFallback()
  {
    // An empty match list means no picker is installed; the app instance must already exist.
    return !MivorioApplication.getInstance().getPackageManager()
        .queryIntentActivities(new Intent(Intent.ACTION_SET_WALLPAPER), 0).isEmpty();
  }

  public static void showFallback(Activity activity)
  {
    // This starts without a check, and startActivity throws ActivityNotFoundException when no
    // picker exists, so call hasFallback first.
    activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
  }
}
