package com.xibis.txdvenues;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.alnomex.menulist.container.view.MenuListContainerActivity;
import com.alnomex.timeslotlist.MenuTimeslotHelper;

/**
 * Base of the venue and ordering screens: navigation, the toolbar and its search, the basket icon.
 */
public class BaseActivity extends CoreActivity {

    private static final String MENUS_TODO = "TODO(Available Menus screen, menu search, menus from the API, and the basket screen)";

    public TXDApplication getTxdApplication() {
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

    public void redirectToTimeSlot() {
        MenuTimeslotHelper.onNavigateToMenu(this);
    }

    public void redirectToPMB() {
        redirectTo(PayMyBillActivity.class);
    }

    public void setBarTitleWithVenueName(String title) {
        throw new UnsupportedOperationException(MENUS_TODO);
    }

    public void refreshBasketCount(MenuItem basketItem, boolean showCount) {
        throw new UnsupportedOperationException(MENUS_TODO);
    }

    public void refreshBasketIcon(MenuItem basketItem) {
        throw new UnsupportedOperationException(MENUS_TODO);
    }

    public void openBasket() {
        throw new UnsupportedOperationException(MENUS_TODO);
    }

    public void showToolbar(Toolbar toolbar, LinearLayout layout) {
        throw new UnsupportedOperationException(MENUS_TODO);
    }

    public void hideToolbar(Toolbar toolbar, LinearLayout layout) {
        throw new UnsupportedOperationException(MENUS_TODO);
    }

    public void hideKeyboard(View view) {
        throw new UnsupportedOperationException(MENUS_TODO);
    }

    public boolean isMultiResume() {
        throw new UnsupportedOperationException(MENUS_TODO);
    }
}
