/*
 * A RecyclerView adapter that shows one row for each basket line: its name with a description of
 * its choices, its quantity and its price. getLinePrice sums the line's portion price and the
 * prices of every nested choice, and collect walks those nested choices. getDescription joins the
 * choice names for display. BasketActivity and PayMyBillActivity use getLinePrice for their
 * totals.
 */
package com.xibis.txdvenues.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnomex.choiceselection.helper.ChoiceHelper;
import com.txd.data.BasketItem;
import com.xibis.txdvenues.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists basket lines (name, quantity, price); its helpers flatten a line's nested choices and describe them.
 */
public class BasketableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so the rows show the list as it stands when each
     * row is bound.
     */
    private final List<BasketItem> lines;

    public BasketableListAdapter(List<BasketItem> lines) {
        this.lines = lines;
    }

    /** The line's portion price with the prices of its choices, times its quantity. */
    public static double getLinePrice(BasketItem line) {
        // Starts from the portion's price; the line's own price field is not read.
        double price = line.getAztecPortion().getPrice();
        ArrayList<BasketItem> choices = new ArrayList<>();
        for (BasketItem child : line.getChildren()) {
            // collect starts from the children, so the line itself is never counted as one of its
            // own choices.
            collect(choices, child);
        }
        for (BasketItem choice : choices) {
            // A choice with a null price adds 0.
            price += choice.getPrice() == null ? 0 : choice.getPrice();
        }
        // Worked example: portion 4.00, a choice at 0.50 with a nested choice at 0.60, quantity 2
        // gives (4.00 + 0.50 + 0.60) × 2 = 10.20.
        return price * line.getQuantity();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_basket, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // row.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BasketItem line = lines.get(position);
        ((TextView) holder.itemView.findViewById(R.id.basket_line_name))
                .setText((line.getDisplayRecord().getDisplayName() + " " + ChoiceHelper.Companion.getNestedChoiceDescription(line)).trim());
        ((TextView) holder.itemView.findViewById(R.id.basket_line_quantity)).setText(String.valueOf(line.getQuantity()));
        ((TextView) holder.itemView.findViewById(R.id.basket_line_price)).setText(String.format("%.2f", getLinePrice(line)));
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    /** Adds the line and, depth first, every choice nested in it. */
    public static void collect(ArrayList<BasketItem> nestedChoices, BasketItem basketItem) {
        nestedChoices.add(basketItem);
        // The walk is depth first, with each parent added before its children, so nested choices
        // keep their tree order in the list.
        for (BasketItem child : basketItem.getChildren()) {
            collect(nestedChoices, child);
        }
    }

    /** The choices' names joined by ", ", each after "<quantity> x " when asked and above 1. */
    public static String getDescription(List<ChoiceHelper.Companion.BasketDescriptionItem> descriptions, boolean withQuantity) {
        StringBuilder description = new StringBuilder();
        for (ChoiceHelper.Companion.BasketDescriptionItem item : descriptions) {
            // Worked example: Cola with quantity 1 and Fries with quantity 2, with quantities
            // asked for, give "Cola, 2 x Fries".
            description.append(description.length() > 0 ? ", " : "").append(withQuantity && item.getQuantity() > 1 ? item.getQuantity() + " x " : "")
                    .append(item.getName());
        }
        return description.toString();
    }
}
