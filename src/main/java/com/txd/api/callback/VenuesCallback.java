/*
 * Writes the venues answer to the database in one transaction: service modes, venues, sales areas,
 * their images, and the two join tables that link venues and sales areas to service modes, each
 * array through JsonEntities.
 */
package com.txd.api.callback;

import com.txd.api.iOrderClient;
import com.txd.api.response.ApiError;
import com.txd.api.response.ApiResponse;
import com.txd.data.AztecSalesArea;
import com.txd.data.JoinSalesAreaServiceMode;
import com.txd.data.JoinVenueServiceMode;
import com.txd.data.SalesAreaImage;
import com.txd.data.ServiceMode;
import com.txd.data.Venue;
import com.txd.data.VenueImage;
import com.xibis.model.Accessor;

import org.json.JSONObject;

/**
 * Receives the venues call and stores the venues with their images, sales areas and service modes.
 */
public class VenuesCallback implements ApiCallback<JSONObject> {

    @Override
    public void onRequestResult(iOrderClient<?> client, ApiResponse response, JSONObject result) {
        // All seven arrays must be present. A missing or malformed one throws inside runInTx, so
        // none of this answer is stored. Rows that the answer does not list are never deleted.
        Accessor.getCurrent().getDaoSession().runInTx(() -> {
            JsonEntities.store(ServiceMode.class, result, "serviceModes");
            JsonEntities.store(Venue.class, result, "venues");
            JsonEntities.store(VenueImage.class, result, "venueImages");
            JsonEntities.store(AztecSalesArea.class, result, "salesAreas");
            JsonEntities.store(SalesAreaImage.class, result, "salesAreaImages");
            JsonEntities.store(JoinVenueServiceMode.class, result, "joinVenueServiceModes");
            JsonEntities.store(JoinSalesAreaServiceMode.class, result, "joinSalesAreaServiceModes");
        });
    }

    @Override
    public void onRequestFailed(JSONObject json, ApiError error) {
    }
}
