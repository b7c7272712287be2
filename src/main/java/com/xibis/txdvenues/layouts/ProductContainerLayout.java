/*
 * A RelativeLayout for product and choice rows that can be faded.
 */
package com.xibis.txdvenues.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A product or choice row; an out-of-stock row is faded.
 */
public class ProductContainerLayout extends RelativeLayout {

    public ProductContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOutOfStock(boolean outOfStock) {
        // Out of stock is shown only by half opacity; the row's clicks and children are left
        // unchanged.
        setAlpha(outOfStock ? 0.5f : 1f);
    }
}
