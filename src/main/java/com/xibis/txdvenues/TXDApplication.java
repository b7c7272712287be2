/*
 * Sets up the app's process-wide services when the app starts, before any screen runs. It prepares
 * Fresco's image pipeline, the Accessor state, and one API client that screens reach through
 * getIOrderClient.
 */
package com.xibis.txdvenues;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.txd.api.iOrderClient;
import com.xibis.model.Accessor;

/**
 * The app: sets up image loading, the app's state over its database, and the API client.
 */
public class TXDApplication extends Application {

    private iOrderClient<?> orderClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco has to be set up before any of its image views is inflated, which is why this
        // runs first.
        Fresco.initialize(this);
        // Accessor.init runs before any activity calls Accessor.getCurrent.
        Accessor.init(this);
        // Only one client exists for the whole process; screens share it through getIOrderClient.
        orderClient = new iOrderClient<>(this);
    }

    public iOrderClient<?> getIOrderClient() {
        return orderClient;
    }
}
