package com.xibis.util;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider between the rows of a list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public DividerItemDecoration(Context context, int orientation, int inset) {
        throw new UnsupportedOperationException("TODO(Available Menus screen, menu search, menus from the API, and the basket screen)");
    }
}
