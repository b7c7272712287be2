package com.xibis.txdvenues.adapters;

import com.alnomex.choiceselection.helper.ChoiceHelper;
import com.txd.data.BasketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists basket lines; its helpers flatten a line's nested choices and describe them.
 */
public class BasketableListAdapter {

    /** Adds the line and, depth first, every choice nested in it. */
    public static void collect(ArrayList<BasketItem> nestedChoices, BasketItem basketItem) {
        nestedChoices.add(basketItem);
        for (BasketItem child : basketItem.getChildren()) {
            collect(nestedChoices, child);
        }
    }

    /** The choices' names joined by ", ", each after "<quantity> x " when asked and above 1. */
    public static String getDescription(List<ChoiceHelper.Companion.BasketDescriptionItem> descriptions, boolean withQuantity) {
        StringBuilder description = new StringBuilder();
        for (ChoiceHelper.Companion.BasketDescriptionItem item : descriptions) {
            description.append(description.length() > 0 ? ", " : "").append(withQuantity && item.getQuantity() > 1 ? item.getQuantity() + " x " : "")
                    .append(item.getName());
        }
        return description.toString();
    }
}
