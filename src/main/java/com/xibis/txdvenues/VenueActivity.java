package com.xibis.txdvenues;

import android.os.Bundle;
import android.widget.TextView;

import com.txd.data.Venue;
import com.xibis.model.Accessor;

/**
 * Shows the current venue.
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
    }
}
