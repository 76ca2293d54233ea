/*
 * The Application object publishes itself through a static getter. At process start it wires
 * InterstitialHelperBase's static broadcast manager and audio receiver. Both happen in onCreate,
 * so getInstance and those fields are unset before the application has been created.
 */
package com.mivorio.dev518376.app560809;

import android.app.Application;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The app's Application: keeps its instance and registers the audio service receiver at start.
 */
public class MivorioApplication extends Application
{
  private static MivorioApplication instance;

  public static MivorioApplication getInstance()
  {
    return instance;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // WallpaperSupport.hasFallback reads the package manager through this instance, so it needs
    // onCreate to have run.
    instance = this;

    InterstitialHelperBase.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
    // The receiver is registered on the application's LocalBroadcastManager, so audio state
    // broadcasts reach it whichever screen is up.
    InterstitialHelperBase.localBroadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
  }
}
