// Stand-in for the analytics service: events are written to the log instead of being sent.
package com.mivorio.dev518376.app560809;

import android.util.Log;

public class Analytics
{
  public static void logEvent(String category, String action)
  {
    Log.i("Analytics", category + ": " + action);
  }

  public static void logEvent(String category, String action, String label)
  {
    Log.i("Analytics", category + ": " + action + " (" + label + ")");
  }
}
