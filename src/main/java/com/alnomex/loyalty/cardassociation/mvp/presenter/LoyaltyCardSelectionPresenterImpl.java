/*
 * Runs the loyalty card question screen. The constructor picks the card image, radio changes only
 * log analytics, and the continue button routes the user. "Yes" opens verification, and an OK
 * result from it closes the screen with true. "No" enrolls the user when the style flag asks for
 * automatic sign-up, or else closes with true. Enrollment shows a spinner, calls EnrollLoyaltyCall
 * with the stored email and user id, and on either outcome dismisses it and shows an alert whose
 * button closes the screen with true on success or false on failure.
 */
package com.alnomex.loyalty.cardassociation.mvp.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.txd.api.response.ApiError;
import com.txd.api.response.LoginUserResponse;
import com.xibis.model.Accessor;
import com.xibis.txdvenues.CoreActivity;
import com.xibis.txdvenues.R;
import com.alnomex.calls.login.EnrollLoyaltyCall;
import com.alnomex.logs.LoyaltyLogsType;
import com.alnomex.loyalty.LoyaltyHelper;
import com.alnomex.loyalty.cardassociation.mvp.view.LoyaltyCardSelectionView;
import com.alnomex.stylehelper.StyleHelperStyleKeys;
import com.alnomex.util.ProgressDialogHelper;

public class LoyaltyCardSelectionPresenterImpl implements LoyaltyCardSelectionPresenter {
    private LoyaltyCardSelectionView loyaltyCardSelectionView;

    /**
     * onActivityResult acts only on results that carry this request code.
     */
    public static int REQUEST_VERIFICATION = 234;

    public LoyaltyCardSelectionPresenterImpl(LoyaltyCardSelectionView loyaltyCardSelectionView) {
        this.loyaltyCardSelectionView = loyaltyCardSelectionView;

        setImage();
    }

    private void setImage() {
        // An empty URL from the style keys falls back to the default card icon.
        if(StyleHelperStyleKeys.Companion.getAddLoyaltyCardImageUrl().length() > 0){
            loyaltyCardSelectionView.showCardImage(Uri.parse(StyleHelperStyleKeys.Companion.getAddLoyaltyCardImageUrl()));
        }
        else{
            loyaltyCardSelectionView.showDefaultCardicon();
        }
    }

    @Override
    public void onButtonClicked(boolean toggleIsYesChecked, CoreActivity coreActivity) {
        loyaltyCardSelectionView.setFirebaseAnalytics(LoyaltyLogsType.LOYALTY_CARD_SELECTION_CONTINUE);

        // The analytics event above is logged first, whatever option is chosen.
        if(toggleIsYesChecked){
            loyaltyCardSelectionView.openVerificationScreen();
        }
        else{
            // Without automatic sign-up, "No" still closes with true and no enrollment.
            if(StyleHelperStyleKeys.Companion.getLoyaltySignUpAutomatically()){
                enrollUser(coreActivity);
            }
            else{
                loyaltyCardSelectionView.closeScreen(true);
            }
        }
    }

    public void enrollUser(CoreActivity coreActivity) {
        // The dialog is captured by both listener branches, and each dismisses it before showing
        // its alert.
        ProgressDialog progressDialog = ProgressDialogHelper.Companion.showProgressDialog(coreActivity, "Creating " + StyleHelperStyleKeys.Companion.getLoyaltyCardPhrase() + "...", ProgressDialog.STYLE_SPINNER);

        final DialogInterface.OnClickListener onSuccessCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loyaltyCardSelectionView.closeScreen(true);
            }
        };

        final DialogInterface.OnClickListener onFailCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loyaltyCardSelectionView.closeScreen(false);
            }
        };

        // Both outcomes end in an alert, and the screen closes only when its button is pressed,
        // through the matching callback.
        EnrollLoyaltyCall.LoginListener loginListener = new EnrollLoyaltyCall.LoginListener(){
            @Override
            public void success(LoginUserResponse response) {
                progressDialog.dismiss();
                final String message = "You've been awarded " + StyleHelperStyleKeys.Companion.getLoyaltyCardArticlePhrase() + ".";
                loyaltyCardSelectionView.showAlertPrompt("Success", message, onSuccessCallback, false);
            }

            @Override
            public void onError(ApiError apiError) {
                progressDialog.dismiss();
                loyaltyCardSelectionView.showAlertPrompt(LoyaltyHelper.Companion.getEnrollLoyaltyErrorTitle(false), LoyaltyHelper.Companion.getEnrollLoyaltyErrorMessage(false), onFailCallback, true);
            }
        };

        // User id and email both come from the stored preferences, not from the screen.
        final long userId = Accessor.getCurrent().getPreferences().getUserId();
        EnrollLoyaltyCall.enrollLoyalty(loginListener, Accessor.getCurrent().getPreferences().getEmailAddress(), userId, coreActivity);
    }

    @Override
    public void onOptionChanged(int checkedId) {
        // Ids other than the two radio buttons log nothing.
        if(checkedId == R.id.radioButtonNo){
            loyaltyCardSelectionView.setFirebaseAnalytics(LoyaltyLogsType.LOYALTY_CARD_SELECTION_NO_OPTION);
        }
        else if(checkedId == R.id.radioButtonYes){
            loyaltyCardSelectionView.setFirebaseAnalytics(LoyaltyLogsType.LOYALTY_CARD_SELECTION_YES_OPTION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode) {
        // A cancelled result or any other request code leaves the screen open.
        if(requestCode == REQUEST_VERIFICATION && resultCode == Activity.RESULT_OK){
            loyaltyCardSelectionView.closeScreen(true);
        }
    }
}
