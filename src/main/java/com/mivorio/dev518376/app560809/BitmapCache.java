/*
 * A process-wide cache of photo drawables, keyed by asset path and filled lazily. loadDrawable
 * reports a miss as null and starts a Glide load into the caller's ImageTarget. That target later
 * stores the result here through put, so the next call for the same path gets a hit.
 */
package com.mivorio.dev518376.app560809;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one cache of photo drawables by asset path; photos not held yet are loaded by Glide.
 */
public class BitmapCache
{
  private static BitmapCache instance;

  private final Context context;

  private final Map<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();

  private BitmapCache(Context context)
  {
    this.context = context;
  }

  public static synchronized BitmapCache getInstance(Context context)
  {
    if (instance == null)
    {
      // Only the application context is kept, so the instance in the static field does not keep an
      // activity alive.
      instance = new BitmapCache(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Returns the drawable held for the path, or null after starting a load into the target.
   */
  public BitmapDrawable loadDrawable(String assetPath, ImageTarget target)
  {
    BitmapDrawable drawable = drawables.get(assetPath);
    if (drawable == null)
    {
      // Each miss starts its own load, so two requests for one path before put runs decode it
      // twice.
      Glide.with(context).load("file:///android_asset/" + assetPath).asBitmap().into(target);
    }
    return drawable;
  }

  void put(String assetPath, BitmapDrawable drawable)
  {
    drawables.put(assetPath, drawable);
  }
}
