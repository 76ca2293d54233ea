/*
 * Sends audio state broadcasts through LocalBroadcastManager to the receiver that
 * MivorioApplication registers, then checks InterstitialHelperBase's static capture fields.
 */
package com.mivorio.dev518376.app560809;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest
{
  private static Intent audioState(AudioPlayback.State state)
  {
    // The state travels by its enum name under the key the receiver reads, on the action its
    // filter matches.
    return new Intent("").putExtra("", state.name());
  }

  @Test
  public void pausedBroadcastTakesWhatItCarriesOnce()
  {
    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
    // The static fields are seeded by hand so the test can watch which broadcast changes them.
    InterstitialHelperBase.pendingAudioItem = new AudioItem();
    InterstitialHelperBase.captureNextItem = true;

    // sendBroadcastSync delivers at once on this thread, so the fields can be checked right after;
    // a Playing state leaves the capture flag set.
    manager.sendBroadcastSync(audioState(AudioPlayback.State.Playing));
    assertTrue(InterstitialHelperBase.captureNextItem);

    Intent paused = audioState(AudioPlayback.State.Paused);
    manager.sendBroadcastSync(paused);
    // A Paused state clears the flag and stores what the intent carries.
    assertFalse(InterstitialHelperBase.captureNextItem);
    // The state and the item share the empty key, so what it carries there is the state's name.
    assertSame(paused.getParcelableExtra(""), InterstitialHelperBase.pendingAudioItem);
  }
}
