/*
 * Adds the same padding around every item of a RecyclerView.
 */
package com.mivorio.dev518376.app560809;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Gives every item the same spacing on each side, given in dp.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
  private final int spacing;

  public GridSpacingDecoration(Context context, float dp)
  {
    // Converts dp to pixels and truncates the result; for example, 3 dp at density 1.5 gives 4.5,
    // which is stored as 4.
    spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
  {
    // Every side gets the full spacing, so two neighbouring items sit twice the spacing apart
    // while an outer edge gets one spacing.
    outRect.set(spacing, spacing, spacing, spacing);
  }
}
