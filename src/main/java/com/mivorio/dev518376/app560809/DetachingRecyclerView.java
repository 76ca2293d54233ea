/*
 * RecyclerView that drops its adapter whenever it is removed from its window, and otherwise
 * behaves as the base widget.
 */
package com.mivorio.dev518376.app560809;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("UnusedDeclaration")
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the base cleanup. Passing true also removes and recycles the current child
        // views along with the adapter.
        swapAdapter(null, true);
    }
}
