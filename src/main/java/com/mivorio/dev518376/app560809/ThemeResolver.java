/*
 * Looks up the theme resource of an activity's manifest entry through the package manager and
 * returns 0 if the lookup fails.
 */
package com.mivorio.dev518376.app560809;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Finds the theme an activity runs under: its own from the manifest, else the application's.
 */
public class ThemeResolver
{
  public static int resolve(Activity activity)
  {
    try
    {
      return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // 0 stands for no theme; ThemeHelper.usesTheme treats it as no match.
      return 0;
    }
  }
}
