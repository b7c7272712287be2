/*
 * Shows the current venue's name and city and lists the service modes linked to it. It gets those
 * modes from the database by joining ServiceMode with JoinVenueServiceMode, using this venue's id.
 * Tapping a mode turns that mode's id into Accessor's ordering mode and then opens the sales area
 * selection. A custom deep link passed as an intent extra opens its prompt once the screen is
 * built.
 */
package com.xibis.txdvenues;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnomex.deeplink.customdeeplink.CustomDeepLink;
import com.alnomex.deeplink.customdeeplink.CustomDepLinkParserHelper;
import com.alnomex.deeplink.customdeeplink.type.CustomMenuOrderDeepLink;
import com.alnomex.salesArea.mvp.view.SalesAreaSelectionActivity;
import com.txd.data.Basket;
import com.txd.data.JoinVenueServiceMode;
import com.txd.data.JoinVenueServiceModeDao;
import com.txd.data.ServiceMode;
import com.txd.data.Venue;
import com.xibis.model.Accessor;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current venue with its service modes, and the deep-link prompt when a custom link opened it; the
 * service mode tapped becomes the ordering mode and its sales areas are listed.
 */
public class VenueActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Reads the venue that VenueListActivity set as current before it started this screen.
        Venue venue = Accessor.getCurrent().getCurrentVenue();
        setTitle(venue.getName());
        ((TextView) findViewById(R.id.venue_city)).setText(venue.getCity());
        QueryBuilder<ServiceMode> query = Accessor.getCurrent().getDaoSession().getServiceModeDao().queryBuilder();
        // The join keeps only the service modes that have a JoinVenueServiceMode row whose VenueId
        // is this venue; modes linked to other venues are left out.
        query.join(JoinVenueServiceMode.class, JoinVenueServiceModeDao.Properties.ServiceMode)
                .where(JoinVenueServiceModeDao.Properties.VenueId.eq(venue.getId()));
        List<ServiceMode> serviceModes = query.list();
        // The labels are added in the same order as serviceModes, so a list position indexes both
        // lists.
        List<String> labels = new ArrayList<>();
        for (ServiceMode serviceMode : serviceModes) {
            labels.add(serviceMode.getLabel());
        }
        ListView serviceModeList = findViewById(R.id.service_mode_list);
        serviceModeList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        serviceModeList.setOnItemClickListener((parent, view, position, id) -> {
            // The ServiceMode id is narrowed to int and mapped to an ordering mode by getModeById,
            // so service mode ids have to match the ordering mode ids.
            Accessor.getCurrent().setOrderingMode(Basket.EOrderingMode.getModeById(serviceModes.get(position).getId().intValue()));
            // The ordering mode is set before the next screen starts, so the sales area screen and
            // the baskets it leads to use the mode that was tapped.
            startActivity(new Intent(this, SalesAreaSelectionActivity.class));
        });
        // The deep link arrives as a Parcelable extra and is shown only after the content view
        // exists, since the prompt needs this activity as its host.
        CustomDeepLink customDeepLink = getIntent().getParcelableExtra(CustomDepLinkParserHelper.CUSTOM_DEEPLINK_INTENT);
        if (customDeepLink != null) {
            new CustomMenuOrderDeepLink().showDeepLinkDialog(this, customDeepLink, null);
        }
    }
}
