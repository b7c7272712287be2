package com.xibis.txdvenues.adapters;

import com.alnomex.choiceselection.helper.ChoiceHelper;
import com.txd.data.BasketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists basket lines; its helpers flatten a line's nested choices and describe them.
 */
public class BasketableListAdapter {

    private static final String CHOICES_TODO = "TODO(Choice selection for a product, and adding it to the basket)";

    public static void collect(ArrayList<BasketItem> nestedChoices, BasketItem basketItem) {
        throw new UnsupportedOperationException(CHOICES_TODO);
    }

    public static String getDescription(List<ChoiceHelper.Companion.BasketDescriptionItem> descriptions, boolean withQuantity) {
        throw new UnsupportedOperationException(CHOICES_TODO);
    }
}
