/*
 * Runs at startup. It applies the loaded style to the toolbar, asks the API for the venues, then
 * reads them back from the database into a list and an ArrayAdapter kept in step with each other.
 * OpenAppAsType orders the venues and may name one to open at once, which is done by simulating a
 * tap. A link in the intent data is parsed and run through CustomMenuOrderDeepLink, and a parsed
 * link passed back as an extra shows its prompt. The options menu starts its screens straight from
 * the items' intents.
 */
package com.xibis.txdvenues;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alnomex.deeplink.customdeeplink.CustomDeepLink;
import com.alnomex.deeplink.customdeeplink.CustomDepLinkParserHelper;
import com.alnomex.deeplink.customdeeplink.type.CustomMenuOrderDeepLink;
import com.alnomex.loyalty.cardassociation.mvp.view.LoyaltyCardSelectionActivity;
import com.alnomex.settingsscreen.mvp.view.SettingsActivity;
import com.alnomex.start.openapptype.OpenAppAsType;
import com.alnomex.stylehelper.StyleHelperJSON;
import com.alnomex.stylehelper.StyleHelperStyleKeys;
import com.txd.api.callback.VenuesCallback;
import com.txd.api.iOrderClient;
import com.txd.api.response.ApiError;
import com.txd.api.response.ApiResponse;
import com.txd.data.Venue;
import com.xibis.model.Accessor;
import com.xibis.util.Util;

import org.json.JSONObject;

import java.util.List;

/**
 * The app's start: loads the style and the venues, and lists the venues as the open-app-with choice
 * asks; the one tapped becomes the current venue and opens. Its menu opens Settings and the loyalty
 * card screen. It also receives the custom deep links (iorder://...) and shows the
 * deep-link prompt that comes back to it.
 */
public class VenueListActivity extends BaseActivity {

    /**
     * Null until the venues request returns; the list is empty until then, so no tap can read it
     * early.
     */
    private List<Venue> venues;
    /**
     * Starts empty; the venue callback fills it in the same order as venues, so a row position
     * also indexes venues.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ListView venueList = findViewById(R.id.venue_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        venueList.setAdapter(adapter);
        venueList.setOnItemClickListener((parent, view, position, id) -> {
            // Sets the venue as current before VenueActivity starts, because that screen reads the
            // current venue in onCreate.
            Accessor.getCurrent().setCurrentVenue(venues.get(position).getId());
            redirectTo(VenueActivity.class);
        });

        // When the style loads without error, it colours the toolbar and calls
        // invalidateOptionsMenu so the menu is rebuilt with the style's loyalty card phrase.
        StyleHelperJSON.Companion.getStyle((json, error) -> {
            if (error == null) {
                toolbar.setBackgroundColor(Util.findColor(StyleHelperStyleKeys.Companion.getToolbarBackgroundColor()));
                toolbar.setTitleTextColor(Util.findColor(StyleHelperStyleKeys.Companion.getToolbarItemTintColor()));
                invalidateOptionsMenu();
            }
        }, this, this);
        getTxdApplication().getIOrderClient().getVenues(null, new VenuesCallback() {
            @Override
            public void onRequestResult(iOrderClient<?> client, ApiResponse response, JSONObject result) {
                super.onRequestResult(client, response, result);
                // After super has handled the response, the venues are loaded from the database,
                // not read from result.
                venues = Accessor.getCurrent().getDaoSession().getVenueDao().loadAll();
                // sortVenues gets the same list before the adapter is filled, so the order it
                // leaves is the order shown; a negative result means no venue is opened
                // automatically.
                int open = OpenAppAsType.Companion.sortVenues(VenueListActivity.this, venues);
                for (Venue venue : venues) {
                    adapter.add(venue.getName() + ", " + venue.getCity());
                }
                // A link decides the first screen itself.
                if (open >= 0 && getIntent().getData() == null && !getIntent().hasExtra(CustomDepLinkParserHelper.CUSTOM_DEEPLINK_INTENT)) {
                    // performItemClick with a null view still calls the click listener, so the
                    // chosen venue opens just as if it had been tapped.
                    venueList.performItemClick(null, open, open);
                }
            }

            @Override
            public void onRequestFailed(JSONObject json, ApiError error) {
                // Failures show only a toast; the list stays empty and venues stays null.
                Toast.makeText(VenueListActivity.this, error.getTitle() + ": " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // A link in the intent data is parsed and run here, with an OpenAppAsType as its callback.
        Uri link = getIntent().getData();
        if (link != null) {
            CustomDeepLink parsed = CustomDepLinkParserHelper.Companion.parseCustomDeepLink(link);
            CustomMenuOrderDeepLink execution = new CustomMenuOrderDeepLink();
            execution.executeCustomDeeplink(this, parsed, new OpenAppAsType(execution, parsed));
        }
        // A link that was already parsed can come back as this extra; then only its prompt is
        // shown.
        CustomDeepLink customDeepLink = getIntent().getParcelableExtra(CustomDepLinkParserHelper.CUSTOM_DEEPLINK_INTENT);
        if (customDeepLink != null) {
            new CustomMenuOrderDeepLink().showDeepLinkDialog(this, customDeepLink, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item carries its own intent, so tapping it starts that screen without
        // onOptionsItemSelected having to handle it.
        menu.add("Settings").setIntent(new Intent(this, SettingsActivity.class));
        menu.add(StyleHelperStyleKeys.Companion.getLoyaltyCardPhrase()).setIntent(new Intent(this, LoyaltyCardSelectionActivity.class));
        return true;
    }
}
