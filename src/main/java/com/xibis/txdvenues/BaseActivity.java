/*
 * Gives the app's screens their shared navigation and toolbar helpers. Each redirect starts a
 * plain Intent for the target screen. The time-slot route picks its first screen from the ordering
 * mode held by Accessor's current state. The basket helpers read the current basket and the style
 * keys to fill and tint the toolbar's basket action. A per-instance counter of onResume calls lets
 * subclasses tell the first display of the screen from a return to it.
 */
package com.xibis.txdvenues;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alnomex.deliverytolocation.additionalinformation.mvp.presenter.DeliveryAdditionalInfoPresenterImpl;
import com.alnomex.deliverytolocation.additionalinformation.mvp.view.DeliveryAdditionalInfoActivity;
import com.alnomex.menulist.container.view.MenuListContainerActivity;
import com.alnomex.stylehelper.StyleHelperStyleKeys;
import com.alnomex.timeslotlist.MenuTimeslotHelper;
import com.txd.data.Basket;
import com.xibis.model.Accessor;
import com.xibis.util.Util;

/**
 * Base of the venue and ordering screens: navigation, the toolbar and its search, the basket icon.
 */
public class BaseActivity extends CoreActivity {

    /**
     * Counts onResume calls for this activity instance only; a new instance, such as one made on
     * rotation, starts again at 0.
     */
    private int resumeCount;

    public TXDApplication getTxdApplication() {
        // The cast holds only while the app runs with TXDApplication as its Application class.
        return (TXDApplication) getApplication();
    }

    public void redirectTo(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /** Opens the screen and, when finishCurrent is set, closes this one. */
    public void openActivity(Class<?> activityClass, boolean finishCurrent) {
        redirectTo(activityClass);
        if (finishCurrent) {
            finish();
        }
    }

    public void redirectToMenuSelection() {
        redirectTo(MenuListContainerActivity.class);
    }

    /** Delivery to location first asks for its additional information, which then goes on to the menus. */
    public void redirectToTimeSlot() {
        if (Accessor.getCurrent().getOrderingMode() == Basket.EOrderingMode.DELIVERY_TO_LOCATION) {
            startActivity(new Intent(this, DeliveryAdditionalInfoActivity.class).putExtra(DeliveryAdditionalInfoPresenterImpl.REDIRECT_TO_MENU_KEY, true));
        } else {
            MenuTimeslotHelper.onNavigateToMenu(this);
        }
    }

    public void redirectToPMB() {
        redirectTo(PayMyBillActivity.class);
    }

    public void setBarTitleWithVenueName(String title) {
        setTitle(title);
        // Needs the action bar to have been set with setSupportActionBar and Accessor to hold a
        // current venue.
        getSupportActionBar().setSubtitle(Accessor.getCurrent().getCurrentVenue().getName());
    }

    /** Shows the number of the current basket's lines on the basket action. */
    public void refreshBasketCount(MenuItem basketItem, boolean showCount) {
        // The action view of basketItem must contain basket_count, or findViewById returns null.
        TextView count = basketItem.getActionView().findViewById(R.id.basket_count);
        // Shows the number of lines, not the sum of their quantities: two lines of quantity 3 show
        // "2".
        count.setText(String.valueOf(Accessor.getCurrent().getCurrentBasket().getItems().size()));
        count.setVisibility(showCount ? View.VISIBLE : View.GONE);
    }

    public void refreshBasketIcon(MenuItem basketItem) {
        ImageView icon = basketItem.getActionView().findViewById(R.id.basket_icon);
        // The tint comes from the style key; Util.findColor falls back to black when the colour is
        // missing or cannot be read.
        icon.setColorFilter(Util.findColor(StyleHelperStyleKeys.Companion.getToolbarItemTintColor()));
    }

    public void openBasket() {
        redirectTo(BasketActivity.class);
    }

    public void showToolbar(Toolbar toolbar, LinearLayout layout) {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hideToolbar(Toolbar toolbar, LinearLayout layout) {
        toolbar.setVisibility(View.GONE);
    }

    public void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After super.onResume, the first resume leaves the count at 1 and a return to this screen
        // raises it to 2.
        resumeCount++;
    }

    /** True from the second onResume on. */
    public boolean isMultiResume() {
        // Examples: the first display gives 1, so false; coming back from another screen gives 2,
        // so true.
        return resumeCount > 1;
    }
}
