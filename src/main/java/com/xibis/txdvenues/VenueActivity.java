package com.xibis.txdvenues;

import android.os.Bundle;

/**
 * Shows the current venue.
 */
public class VenueActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("TODO(The ordering API client and its stand-in server, the style download, and the launcher)");
    }
}
