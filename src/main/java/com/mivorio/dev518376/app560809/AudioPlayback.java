/*
 * Holds the playback states; each one travels in a broadcast as its enum name.
 */
package com.mivorio.dev518376.app560809;

public class AudioPlayback
{
  /**
   * The playback states an audio service broadcasts, by name.
   */
  public enum State
  {
    Playing,
    Paused
  }
}
