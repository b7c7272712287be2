/*
 * Extends RecyclerView's divider decoration so that each divider starts a given number of pixels
 * in from the left.
 */
package com.xibis.util;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;

/**
 * Draws a divider between the rows of a list, inset from the start by the given pixels.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation, int inset) {
        super(context, orientation);
        // The theme's divider from the parent class is wrapped in an InsetDrawable with only a
        // left inset, so a 16 px inset leaves the first 16 px of each row without a divider.
        setDrawable(new InsetDrawable(getDrawable(), inset, 0, 0, 0));
    }
}
