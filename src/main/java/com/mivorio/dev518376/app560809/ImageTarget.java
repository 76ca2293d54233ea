/*
 * Glide target for one photo load. It receives the decoded bitmap, wraps it as a drawable and
 * stores it in the BitmapCache. It draws the photo only if the view's tag still holds the same
 * path.
 */
package com.mivorio.dev518376.app560809;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Keeps a loaded photo in the BitmapCache and shows it only while the view is still tagged with
 * its path; the view's tag stays the adapter's, so this is not a ViewTarget.
 */
public class ImageTarget extends SimpleTarget<Bitmap>
{
  private final ImageView view;

  private final String path;

  public ImageTarget(ImageView view, String path)
  {
    this.view = view;
    this.path = path;
  }

  @Override
  public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation)
  {
    BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
    // The drawable is cached even when the view has moved on, so the next loadDrawable for this
    // path finds it.
    BitmapCache.getInstance(view.getContext()).put(path, drawable);
    // equals is false for a null tag, which the fragment sets after showing a cached drawable.
    if (path.equals(view.getTag()))
    {
      view.setImageDrawable(drawable);
    }
  }
}
