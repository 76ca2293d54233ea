/*
 * Starts the given intent from the given activity and adds no flags or checks of its own.
 */
package com.mivorio.dev518376.app560809;

import android.app.Activity;
import android.content.Intent;

public class ActivityStarter
{
  public static void start(Activity activity, Intent intent)
  {
    activity.startActivity(intent);
  }
}
