/*
 * Holds a private flag that starts false and has no setter in this class.
 */
package com.mivorio.dev518376.app560809;

public class FeatureFlags
{
  private static boolean wallpaperDisabled = false;

  public static boolean isWallpaperDisabled()
  {
    return wallpaperDisabled;
  }
}
