/*
 * A ViewPager for the photo screen that also carries one pending page number.
 */
package com.mivorio.dev518376.app560809;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo screen's pager.
 */
public class PhotoViewPager extends ViewPager
{
  /**
   * A page waiting to be shown; cleared once a page is selected.
   */
  Integer pendingPage;

  /**
   * This is the only constructor, the one used when the pager is inflated from a layout.
   */
  public PhotoViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
}
