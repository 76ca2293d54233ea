/*
 * Holds static state for interstitial handling. Its receiver stores the broadcast's AudioItem in
 * pendingAudioItem when captureNextItem is set and the broadcast reports the Paused state, then
 * clears the flag, so one item is captured per arming.
 */
package com.mivorio.dev518376.app560809;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
  public static class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (intent == null)
      {
        return;
      }
      if ("".equals(intent.getAction()))
      {
        String info = intent.getStringExtra("");

        // valueOf throws if the state extra is missing or names no State constant; only Paused is
        // acted on.
        switch (AudioPlayback.State.valueOf(info))
        {
          case Paused:
          {
            if (captureNextItem)
            {
              pendingAudioItem = (AudioItem) intent.getParcelableExtra("");
              captureNextItem = false;
            }
            break;
          }
          default:
            break;
        }
      }
    }
  }

  static android.support.v4.content.LocalBroadcastManager localBroadcastManager;

  static AudioServiceReceiver audioReceiver;

  static AudioItem pendingAudioItem;

  static boolean captureNextItem;
}
