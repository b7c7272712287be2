/*
 * Shows the current basket's lines in a RecyclerView and, below them, a total. The adapter and the
 * total read the same list of lines. Each line's price comes from
 * BasketableListAdapter.getLinePrice, which includes the prices of the line's choices and its
 * quantity.
 */
package com.xibis.txdvenues;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.txd.data.BasketItem;
import com.xibis.model.Accessor;
import com.xibis.txdvenues.adapters.BasketableListAdapter;

import java.util.List;

/**
 * The current basket: its lines and their total.
 */
public class BasketActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basket);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle("Basket");
        // The same list object goes to the adapter and into the total loop, so the rows and the
        // total cover the same lines.
        List<BasketItem> lines = Accessor.getCurrent().getCurrentBasket().getItems();
        RecyclerView list = findViewById(R.id.basket_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new BasketableListAdapter(lines));
        // The total is worked out once, in onCreate, so it does not follow later changes to the
        // basket while this screen is open.
        double total = 0;
        for (BasketItem line : lines) {
            // Worked example: one line of 5.00 with quantity 2 plus one line of 3.00 gives 13.00,
            // shown as "Total 13.00".
            total += BasketableListAdapter.getLinePrice(line);
        }
        ((TextView) findViewById(R.id.basket_total)).setText(String.format("Total %.2f", total));
    }
}
