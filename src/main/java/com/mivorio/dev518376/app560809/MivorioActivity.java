/*
 * Shared setup and Up handling for the app's screens, driven by abstract hooks that each screen
 * answers. onCreate keeps a fixed order: detail theme overrides, the framework's onCreate, the
 * screen's content view, action bar setup, the window background, one analytics event and a posted
 * call to onDelayedAdLoad. Up walks getParentClassNamesArray for the first class other than the
 * running one. ThemeHelper works with ThemeResolver to test an activity's theme by its entry name.
 */
package com.mivorio.dev518376.app560809;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the detail theme overrides, sets the content view and the
 * action bar, logs the screen once, posts the delayed ad load and handles Up.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
  protected abstract boolean isParentReachable();

  protected abstract boolean isDetailActivity();

  protected abstract String getActivityTypeForAnalytics();

  protected abstract String getActivityTitleForAnalytics();

  protected abstract boolean getHandleCustomWindowColor();

  protected abstract void setContentView();

  protected abstract boolean isToolbarEnabled();

  public abstract String[] getParentClassNamesArray();

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    if (isDetailActivity())
    {
      // The style is applied with force before super.onCreate and setContentView, so the overrides
      // are already in the theme when the window and views are inflated from it.
      getTheme().applyStyle(getDetailOverridesResId(), true);
    }
    super.onCreate(savedInstanceState);
    setContentView();

    // This is null when the theme supplies no action bar; then neither Up nor hiding is set.
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      if (isToolbarEnabled())
      {
        // Up shows only where isParentReachable is true; onOptionsItemSelected decides where it
        // leads.
        actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
      }
      else
      {
        actionBar.hide();
      }
    }
    if (getHandleCustomWindowColor())
    {
      getWindow().setBackgroundDrawableResource(R.color.window_background);
    }
    // This runs on every onCreate, so a recreated screen logs the event again.
    Analytics.logEvent(getActivityTypeForAnalytics(), getActivityTitleForAnalytics());

    // Posting defers onDelayedAdLoad until the main looper takes its next message, after this
    // onCreate has returned; the index test idles the looper to see the slot refilled.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run()
      {
        onDelayedAdLoad();
      }
    });
  }

  /**
   * Subclasses can override this to return a different override style; it is read only for detail
   * screens.
   */
  protected int getDetailOverridesResId()
  {
    return R.style.DetailOverrides_UnpinnedNoImage;
  }

  protected void setToolbarTitle(int titleResId)
  {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setTitle(titleResId);
    }
  }

  /**
   * Ad slots are filled again here once the screen is up; the screens extend it.
   */
  public void onDelayedAdLoad()
  {
  }

  /**
   * Up starts the first parent named in getParentClassNamesArray() that is not this screen, or
   * finishes when there is none.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      // For example, when the array holds only this screen's own class name, the loop starts
      // nothing and the screen finishes.
      for (String className : getParentClassNamesArray())
      {
        if (!className.equals(getClass().getName()))
        {
          Intent intent = new Intent().setClassName(this, className);
          // CLEAR_TOP drops the screens above a parent already in the task instead of stacking a
          // new copy on top.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          ActivityStarter.start(this, intent);
          return true;
        }
      }
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Tells whether the activity's theme, by its resource entry name, is the named one.
   */
  public static class ThemeHelper
  {
    public boolean usesTheme(Context context, String name)
    {
      // The cast requires an activity context; any other context throws ClassCastException.
      int themeId = ThemeResolver.resolve((android.app.Activity) context);
      // The check for 0 guards the lookup, because 0 names no resource and getResourceEntryName
      // would throw. The match is a case-insensitive substring: the name "light" matches an entry
      // such as "AppTheme_Light".
      return themeId != 0 && context.getResources().getResourceEntryName(themeId).toLowerCase().contains(name.toLowerCase());
    }
  }
}
