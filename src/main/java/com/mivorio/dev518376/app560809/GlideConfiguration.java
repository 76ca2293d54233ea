package com.mivorio.dev518376.app560809;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Tells Glide to prefer ARGB_8888 decoding: four bytes per pixel, with alpha.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2
{
  @Override
  public final void a(GlideBuilder builder)
  {
    builder.g = DecodeFormat.PREFER_ARGB_8888;
  }
}
