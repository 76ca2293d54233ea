/*
 * Glide module that asks Glide to decode images as full 32-bit ARGB_8888 bitmaps with alpha and
 * registers no extra components.
 */
package com.mivorio.dev518376.app560809;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule
{
  @Override
  public final void applyOptions(Context context, GlideBuilder builder)
  {
    builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
  }

  @Override
  public final void registerComponents(Context context, Glide glide)
  {
  }
}
