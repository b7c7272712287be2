/*
 * Builds the bill as one block of text and sets a TextView made in code as the whole content view.
 * It fetches the open pay-my-bill basket through BasketManager, so the call inserts an empty
 * basket when there is none. It adds the table name when the basket has a table, then one line and
 * one price for each basket line.
 */
package com.xibis.txdvenues;

import android.os.Bundle;
import android.widget.TextView;

import com.txd.data.AztecTable;
import com.txd.data.AztecTableDao;
import com.txd.data.Basket;
import com.txd.data.BasketItem;
import com.xibis.model.Accessor;
import com.xibis.txdvenues.adapters.BasketableListAdapter;

import java.util.Locale;

/**
 * Shows the bill of the current venue's table: the venue, the table and the pay-my-bill basket's
 * lines and total. Payment is a billing service and is not part of this screen.
 */
public class PayMyBillActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Accessor accessor = Accessor.getCurrent();
        // Because BasketManager inserts a basket when none is open, opening this screen always
        // leaves an open PAY_MY_BILL basket for the current sales area.
        Basket basket = accessor.getBasketManager().getBasket(accessor.getDaoSession(), accessor.getCurrentSalesAreaId(),
                Basket.EOrderingMode.PAY_MY_BILL);
        StringBuilder bill = new StringBuilder(accessor.getCurrentVenue().getName());
        // The table line is added only when the basket holds a table UUID; that UUID then picks
        // the single matching AztecTable.
        if (basket.getTableUUId() != null) {
            AztecTable table = accessor.getDaoSession().getAztecTableDao().queryBuilder()
                    .where(AztecTableDao.Properties.UuID.eq(basket.getTableUUId())).unique();
            bill.append('\n').append(table.getTableName());
        }
        double total = 0;
        for (BasketItem item : basket.getItems()) {
            bill.append('\n').append(item.getQuantity()).append(" x ").append(item.getDisplayRecord().getDisplayName());
            // getLinePrice already multiplies by the quantity and adds the choice prices, so the
            // total is the plain sum of what it returns.
            total += BasketableListAdapter.getLinePrice(item);
        }
        // Locale.ROOT keeps '.' as the decimal mark on every device: 12.5 becomes "Total 12.50".
        bill.append(String.format(Locale.ROOT, "\nTotal %.2f", total));
        TextView billView = new TextView(this);
        billView.setText(bill);
        setContentView(billView);
    }
}
