// Stand-in for the ad service's settings: only the ad positions the app names.
package com.mivorio.dev518376.app560809;

public class AdSettings
{
  public enum Position
  {
    CONTENT
  }
}
