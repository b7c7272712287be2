package com.xibis.txdvenues;

import android.os.Bundle;
import android.widget.TextView;

import com.alnomex.deeplink.customdeeplink.CustomDeepLink;
import com.alnomex.deeplink.customdeeplink.CustomDepLinkParserHelper;
import com.alnomex.deeplink.customdeeplink.type.CustomMenuOrderDeepLink;
import com.txd.data.Venue;
import com.xibis.model.Accessor;

/**
 * Shows the current venue, and the deep-link prompt when a custom link opened it.
 */
public class VenueActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue);
        setSupportActionBar(findViewById(R.id.toolbar));
        Venue venue = Accessor.getCurrent().getCurrentVenue();
        setTitle(venue.getName());
        ((TextView) findViewById(R.id.venue_city)).setText(venue.getCity());
        CustomDeepLink customDeepLink = getIntent().getParcelableExtra(CustomDepLinkParserHelper.CUSTOM_DEEPLINK_INTENT);
        if (customDeepLink != null) {
            new CustomMenuOrderDeepLink().showDeepLinkDialog(this, customDeepLink, null);
        }
    }
}
