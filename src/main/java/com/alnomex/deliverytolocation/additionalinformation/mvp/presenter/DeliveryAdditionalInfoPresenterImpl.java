/*
 * Drives the delivery-to-location additional information screen. Each resume keeps a copy of the
 * cached config response and the stored field values, sets the screen texts, then gets the field
 * definitions from the server or straight from the database. It builds a custom-field fragment
 * from them, ending in a button that validates every field, saves the values and then either
 * closes the screen or goes to the menu, as set by the intent. onClose writes the kept copies
 * back, and an empty field list shows an error view that leads back to the venue.
 */
package com.alnomex.deliverytolocation.additionalinformation.mvp.presenter;

import android.content.Intent;
import android.view.View;

import com.txd.api.callback.GetAdditionalInformationDeliveryToLocationCallback;
import com.txd.api.response.ApiError;
import com.txd.data.ApiHistory;
import com.txd.data.ApiHistoryDao;
import com.xibis.model.Accessor;
import com.xibis.txdvenues.BaseActivity;
import com.xibis.txdvenues.R;
import com.xibis.txdvenues.TXDApplication;
import com.xibis.txdvenues.VenueActivity;
import com.alnomex.calls.login.SignUpConfigCall;
import com.alnomex.customeditfield.data.ConvertJsonIntoCustomFields;
import com.alnomex.customeditfield.data.CustomFieldData;
import com.alnomex.customeditfield.data.CustomFieldDataType;
import com.alnomex.customeditfield.data.CustomFieldInterface;
import com.alnomex.customeditfield.fragment.CustomEditFieldFragment;
import com.alnomex.customeditfield.fragment.CustomFieldsAdapter;
import com.alnomex.deliverytolocation.DeliveryToLocationHelper;
import com.alnomex.deliverytolocation.additionalinformation.mvp.view.DeliveryInformationView;
import com.alnomex.stylehelper.StyleHelperStyleKeys;
import com.alnomex.timeslotlist.MenuTimeslotHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAdditionalInfoPresenterImpl implements DeliveryAdditionalInfoPresenter{
    private DeliveryInformationView view;

    private JSONObject initConfigJson;
    private JSONArray valuesFieldsWhenEnterScreen;
    private BaseActivity baseActivity;
    private CustomEditFieldFragment customEditFieldFragment;
    /**
     * Stays DONT_REDIRECT unless the intent carries REDIRECT_TO_MENU_KEY; it picks both the
     * toolbar icon and what finishScreen does.
     */
    private AdditionalInfoRedirection additionalInfoRedirection = AdditionalInfoRedirection.DONT_REDIRECT;
    public static String REDIRECT_TO_MENU_KEY = "deliveryToLocationRedicrection";
    /**
     * True means createFieldsArray calls the server before building fields; false reads the stored
     * values straight from the database.
     */
    private boolean forceGetAdditionalCall = true;
    public static String FORCE_GET_ADDITIONAL_CALL_KEY = "forceGetAdditionalCall";
    /**
     * Forces setFragment to build a new fragment even if one exists; cleared after a build and set
     * again by finishScreen.
     */
    private boolean shouldRefresh = true;
    public static String BUTTON_TEXT_KEY = "ButtonTextKey";
    private String buttonText = "Continue";
    /**
     * Once set by an empty field list, onClose also opens the venue screen.
     */
    private boolean noFieldsError = false;

    public enum AdditionalInfoRedirection{
        REDIRECT_TO_MENU,
        DONT_REDIRECT
    }

    public DeliveryAdditionalInfoPresenterImpl(DeliveryInformationView view, BaseActivity baseActivity, Intent intent) {
        this.view = view;
        this.baseActivity = baseActivity;
        saveIntentParam(intent);
        // Runs after saveIntentParam so the extra is already applied: back arrow when redirecting
        // to the menu, clear icon otherwise.
        view.setToolbar(additionalInfoRedirection == AdditionalInfoRedirection.REDIRECT_TO_MENU ? R.drawable.ic_arrow_back_white_24dp : R.drawable.ic_clear_white_24dp);
    }

    private void saveIntentParam(Intent intent) {
        if(intent.hasExtra(REDIRECT_TO_MENU_KEY)){
            additionalInfoRedirection = intent.getBooleanExtra(REDIRECT_TO_MENU_KEY, false) ? AdditionalInfoRedirection.REDIRECT_TO_MENU : AdditionalInfoRedirection.DONT_REDIRECT;
        }

        if(intent.hasExtra(FORCE_GET_ADDITIONAL_CALL_KEY)){
            forceGetAdditionalCall = intent.getBooleanExtra(FORCE_GET_ADDITIONAL_CALL_KEY, true);
            // Refresh follows the forced call, so with the extra false only the first resume
            // builds a fragment, while the field is still null.
            shouldRefresh = forceGetAdditionalCall;
        }

        if(intent.hasExtra(BUTTON_TEXT_KEY)){
            buttonText = intent.getStringExtra(BUTTON_TEXT_KEY);
        }
    }

    private void createFieldsArray() {
        if(forceGetAdditionalCall) {
            SignUpConfigCall.JsonCallListener jsonCallListener = new SignUpConfigCall.JsonCallListener() {
                @Override
                public void success(JSONObject data) {
                    // The response data is ignored; the fields are re-read from the database, so
                    // this relies on the call having stored them there.
                    setFragment(DeliveryToLocationHelper.getD2LIValuesWithExposedUIInDatabse("locationInformation"));
                }

                @Override
                public void onError(ApiError apiError) {
                    // Deletes the cached history row for this endpoint, so a later
                    // getPreviousConfigFromDB finds nothing for it, then shows the error in the
                    // empty view.
                    Accessor.getCurrent().getDaoSession().getApiHistoryDao().queryBuilder().where(ApiHistoryDao.Properties.Endpoint.eq("getAdditionalOrderInformation")).buildDelete().executeDeleteWithoutDetachingEntities();
                    view.showEmptyView(apiError.getTitle(), apiError.getMessage(), null, null);
                }
            };

            DeliveryToLocationHelper.callGetAdditionalInfo(((TXDApplication) baseActivity.getApplication()).getIOrderClient(), jsonCallListener);
        }
        else{
            setFragment(DeliveryToLocationHelper.getD2LIValuesWithExposedUIInDatabse("locationInformation"));
        }
    }

    private void setFragment(JSONArray jsonArray) {
        // No fields: flag the error so onClose returns to the venue, clear the stored array and
        // show the error view instead of a fragment.
        if(jsonArray.length() == 0){
            noFieldsError = true;
            DeliveryToLocationHelper.clearDeliveryToLocationArray();
            showNoFieldsError();
            return;
        }

        // With a fragment already built and no refresh requested, the view is left untouched.
        if(customEditFieldFragment == null || shouldRefresh) {
            customEditFieldFragment = new CustomEditFieldFragment();

            // The stored list is read again as the first argument, while jsonArray goes through
            // autoFillDynamicFields before being passed as the second.
            final ArrayList<CustomFieldInterface.CustomFieldDataInterface> customFields = ConvertJsonIntoCustomFields.Companion.getCustomFieldsList(DeliveryToLocationHelper.getD2LIValuesWithExposedUIInDatabse("locationInformation"), DeliveryToLocationHelper.autoFillDynamicFields(jsonArray), false, true);
            // The button is appended last, so it is always the final item, and it carries the text
            // from the intent or "Continue".
            customFields.add(new CustomFieldData.CustomFieldDataObject(CustomFieldDataType.CustomFieldType.BUTTON, buttonText, "", false, "", null));

            CustomFieldsAdapter.CustomFieldsListener listener = new CustomFieldsAdapter.CustomFieldsListener() {
                @Override
                public void onCustomFieldsClicked(List<CustomFieldInterface.CustomFieldDataInterface> customFields, int position) {
                    // Only the button item reacts; it is found by comparing id types, not by
                    // position.
                    if(customFields.get(position).getCustomEditFieldType().getIdType() == CustomFieldDataType.CustomFieldType.BUTTON.getIdType()){
                        Pair<Boolean, List<CustomFieldInterface.CustomFieldDataInterface>> result = customEditFieldFragment.validateAllFields();
                        // component1 tells whether every field passed; only then are the validated
                        // fields in component2 saved and the screen finished, otherwise the user
                        // stays on the form.
                        if(result.component1()){
                            DeliveryToLocationHelper.saveDeliveryToLocationData(result.component2());
                            finishScreen();
                        }
                    }
                }

                @Override
                public void customFieldsFragmentIsCreated() {
                    // Runs a first validation pass with false once the fragment exists, when not
                    // redirecting to the menu or when the values came from a deeplink.
                    if(additionalInfoRedirection == AdditionalInfoRedirection.DONT_REDIRECT || Accessor.getCurrent().getPreferences().isAdditionalInfoJsonFromDeeplink()) {
                        customEditFieldFragment.validateAllFields(false);
                    }

                    if(Accessor.getCurrent().getPreferences().isAdditionalInfoJsonFromDeeplink()){
                        // Deeplink values are cleared only after that pass has used them.
                        DeliveryToLocationHelper.clearDeliveryToLocationArray();
                    }
                }
            };

            customEditFieldFragment.setCustomFieldsList(customFields, listener, false);

            view.setFragment(customEditFieldFragment);
            // Keeps later resumes from rebuilding the fragment until finishScreen sets it again.
            shouldRefresh = false;
        }
    }

    private void showNoFieldsError() {
        DeliveryToLocationHelper.clearDeliveryToLocationArray();
        // This local shadows the buttonText field; the error view's button names the current
        // venue.
        String buttonText = "Return to " + Accessor.getCurrent().getCurrentVenue().getName();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.openActivity(VenueActivity.class, true);
            }
        };
        view.showEmptyView(String.format("Unable to load %s", StyleHelperStyleKeys.Companion.getDelivery2LocationOrderInformationPhrasePhrase().toLowerCase()), String.format("Unfortunately the %s cannot be displayed at this time.", StyleHelperStyleKeys.Companion.getDelivery2LocationOrderInformationPhrasePhrase().toLowerCase()), buttonText, listener);
        // Hides the close icon, so the view's button is how the user leaves the error screen.
        view.hideCloseToolbarIcon();
    }

    private void finishScreen(){
        if(additionalInfoRedirection == AdditionalInfoRedirection.DONT_REDIRECT) {
            view.closeScreen();
        }
        else{
            MenuTimeslotHelper.onNavigateToMenu(baseActivity);

        }

        // Reset so the next resume calls the server again and builds a new fragment.
        forceGetAdditionalCall = true;
        shouldRefresh = true;
    }

    @Override
    public void onResume() {
        // Must run before createFieldsArray, whose error path deletes the cached row this reads.
        getPreviousConfigFromDB();

        // Values as they were on entry, written back by onClose so leaving without submitting
        // restores them.
        valuesFieldsWhenEnterScreen = Accessor.getCurrent().getPreferences().getAdditionalInfoJson();

        view.setTitle(StyleHelperStyleKeys.Companion.getDelivery2LocationAdditionalInfoTitle());

        view.setSubtitle(StyleHelperStyleKeys.Companion.getDelivery2LocationAdditionalInfoSubtitle(), "", "");

        view.setSupportText(StyleHelperStyleKeys.Companion.getDelivery2LocationAdditionalInfoSupportText());

        createFieldsArray();
    }

    private void getPreviousConfigFromDB() {
        final List<ApiHistory> list = Accessor.getCurrent().getDaoSession().getApiHistoryDao().queryBuilder().where(ApiHistoryDao.Properties.Endpoint.eq("getAdditionalOrderInformation")).limit(1).list();
        // Only the first response found is kept across resumes; a parse failure leaves
        // initConfigJson null.
        if(!list.isEmpty() && initConfigJson == null){
            try {
                initConfigJson = new JSONObject(list.get(0).getResponse());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClose() {
        Accessor.getCurrent().getPreferences().setAdditionalInfo(valuesFieldsWhenEnterScreen.toString());
        // Puts back the config response kept on entry, undoing a delete made by the error path.
        GetAdditionalInformationDeliveryToLocationCallback.saveReposneToApiHistoryInDb(initConfigJson);

        if(noFieldsError) {
            baseActivity.openActivity(VenueActivity.class, true);
        }
    }
}
