/*
 * Builds a Material bottom sheet dialog whose image, title, subtitle, support text, injected child
 * fragments, hairlines and one or two action buttons are driven by a SimpleScreenData object.
 * onCreateDialog inflates the layout into contentView, expands the sheet and hands off to
 * setViews, which configures each region from the data; null or empty text hides the matching
 * view. Button clicks are forwarded to the data's listener together with the dialog and a progress
 * bar. Several public methods reach into views built there and need the dialog to exist first.
 */
package com.alnomex.base.bottomsimplefragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.xibis.txdvenues.R;
import com.xibis.txdvenues.fragments.CoreBottomSheetDialogFragment;
import com.alnomex.portiondialog.PortionHelper;
import com.alnomex.stylehelper.StyleHelper;
import com.alnomex.stylehelper.StyleHelperEnum;
import com.alnomex.util.FrescoHelper;

/**
 * Holds the screen data, the positive button and the inflated root view as shared state; setViews
 * fills the views from the data once, and later calls change the same views in place.
 */
public class BottomSheetButtonFragment extends CoreBottomSheetDialogFragment {

    /**
     * Set only by the data constructor or updateData; the no-arg constructor leaves it null, and
     * onCreateDialog then dismisses the sheet instead of building views.
     */
    private SimpleScreenData bottomSheetData;
    /**
     * Stays null until setViews runs, which is why the public positive-button methods check for
     * null first.
     */
    private MaterialButton buttonPositive;

    /**
     * Assigned in onCreateDialog; setSupportText(SpannableStringBuilder), setSupportTextMargin and
     * the scroll runnable dereference it, so they need the dialog to have been created.
     */
    private View contentView;

    /**
     * The fragment framework recreates fragments through this constructor, which leaves
     * bottomSheetData null.
     */
    public BottomSheetButtonFragment() {

    }

    public BottomSheetButtonFragment(SimpleScreenData data) {
        this.bottomSheetData = data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // setDialogBehavior casts this dialog to BottomSheetDialog. The layout is inflated with no
        // parent and the dialog then hosts it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        contentView = View.inflate(getActivity(), R.layout.fragment_bottom_sheet_simple_button, null);
        dialog.setContentView(getContentView());
        // Pan the window when the soft keyboard appears
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // Without data there is nothing to show, so the sheet dismisses itself, allowing state
        // loss in case state is already saved; a dialog is still returned because the method is
        // declared non-null.
        if (bottomSheetData == null) {
            dismissAllowingStateLoss();
        } else {
            setDialogBehavior(dialog);
            setViews(getContentView(), dialog);
        }
        return dialog;
    }

    private void setDialogBehavior(DialogInterface dialog){
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        // design_bottom_sheet is the Material library's container that hosts the content, and its
        // behavior controls the sheet's height and state.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet));
        // Fitting to content and starting expanded opens the sheet at the full height of its
        // content rather than at a collapsed peek height.
        behavior.setFitToContents(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void setViews(View contentView, Dialog dialog){
        // The same progress bar is handed to both button callbacks so a listener can show work in
        // progress.
        ProgressBar progressBar = contentView.findViewById(R.id.progress_bar);
        // buttons
        buttonPositive = contentView.findViewById(R.id.btnPositive);
        // The positive button is set up before the cancel button because the side-by-side cancel
        // layout rewrites the positive button's margins afterwards.
        setActionButtonPositive(dialog, progressBar);
        setCancelButton(contentView, dialog, progressBar);
        // content
        setImage(contentView);
        setTitle(contentView, bottomSheetData.getTitle());
        setSubtitle(contentView);
        setSupportText(contentView);
        setFragment(contentView);
        setStickyFragment(contentView);
        // The flag defaults to false in SimpleScreenData, so the positive button starts disabled
        // unless the caller enables it.
        setPositiveButtonEnabled(bottomSheetData.isShowEnabledActionButton());
        // position
        setHairline(contentView);
        setHairlineBottom(contentView);
        // Passes no sticky view and asks for the delayed run, since layout and the child-fragment
        // commits are not done yet at this point.
        scrollContent(null,true);
    }

    private void setActionButtonPositive(Dialog dialog, ProgressBar progressBar){
        setActionButton(buttonPositive, bottomSheetData.getButtonPositiveText());
        // The lambda reads bottomSheetData at click time, so after updateData clicks go to the new
        // data's listener.
        buttonPositive.setOnClickListener(v -> bottomSheetData.getListener().onPositiveButtonClicked(dialog, progressBar, buttonPositive));
    }

    private void setActionButton(MaterialButton button, String label){
        // A null or empty label hides the button. With no subtitle, the positive button gets a top
        // margin of layout_margin_vertical while its other margins stay as the layout set them,
        // since MATCH_PARENT is passed as the skip value.
        if (label != null && label.length() > 0){
            if (bottomSheetData.getSubTitleText() == null){
                int margin = (int)getActivity().getResources().getDimension(R.dimen.layout_margin_vertical);
                setButtonParam(buttonPositive, RelativeLayout.LayoutParams.MATCH_PARENT, margin, 0, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            button.setText(label);
            setPositiveButtonStyle(button);
        } else{
            button.setVisibility(View.GONE);
        }
    }

    private void setCancelButton(View contentView, Dialog dialog, ProgressBar progressBar){
        // The layout holds two negative-button forms, a plain text button and a MaterialButton
        // placed beside the positive one; at most one is shown, and neither when the negative text
        // is null or empty.
        TextView negativeButton = contentView.findViewById(R.id.btnNegative);
        MaterialButton negativeButtonHorizontally = contentView.findViewById(R.id.btnNegativeHorizontally);
        if (bottomSheetData.getButtonNegativeText() != null && bottomSheetData.getButtonNegativeText().length() > 0){
            // In the side-by-side form the negative button gets the positive button's styling,
            // then the positive button gains top and right margins and the negative button top and
            // left margins, each equal to layout_margin_vertical; bottom margins stay untouched.
            if (bottomSheetData.isShowButtonsHorizontally()){
                setActionButton(negativeButtonHorizontally, bottomSheetData.getButtonNegativeText());
                negativeButtonHorizontally.setOnClickListener(v -> bottomSheetData.getListener().onNegativeButtonClicked(dialog, progressBar));
                int margin = (int) getActivity().getResources().getDimension(R.dimen.layout_margin_vertical);
                setButtonParam(buttonPositive, RelativeLayout.LayoutParams.MATCH_PARENT, margin, margin, RelativeLayout.LayoutParams.MATCH_PARENT);
                setButtonParam(negativeButtonHorizontally, margin, margin, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                negativeButton.setVisibility(View.GONE);
            } else{
                // Otherwise the text button is styled through StyleHelper and made visible, and
                // the MaterialButton form is hidden.
                negativeButtonHorizontally.setVisibility(View.GONE);
                negativeButton.setText(bottomSheetData.getButtonNegativeText());
                StyleHelper.getInstance().style(StyleHelperEnum.ENUM.LOCATION).styleTextViewButton(negativeButton);
                negativeButton.setOnClickListener(v -> bottomSheetData.getListener().onNegativeButtonClicked(dialog, progressBar));
                negativeButton.setVisibility(View.VISIBLE);
            }
        } else {
            negativeButton.setVisibility(View.GONE);
            negativeButtonHorizontally.setVisibility(View.GONE);
        }
    }

    // a margin of -1 leaves the current value untouched
    private void setButtonParam(MaterialButton button, int marginLeft, int marginTop, int marginRight, int marginBottom){
        // The cast requires the button's parent to be a LinearLayout; setting the params again
        // makes the view request a new layout.
        LinearLayout.LayoutParams buttonParam = (LinearLayout.LayoutParams)button.getLayoutParams();
        // Example: (MATCH_PARENT, 16, 16, MATCH_PARENT) changes only the top and right margins to
        // 16 and keeps left and bottom.
        if (marginRight != RelativeLayout.LayoutParams.MATCH_PARENT) {
            buttonParam.rightMargin = marginRight;
        }
        if (marginTop != RelativeLayout.LayoutParams.MATCH_PARENT) {
            buttonParam.topMargin = marginTop;
        }
        if (marginLeft != RelativeLayout.LayoutParams.MATCH_PARENT) {
            buttonParam.leftMargin = marginLeft;
        }
        if (marginBottom != RelativeLayout.LayoutParams.MATCH_PARENT) {
            buttonParam.bottomMargin = marginBottom;
        }
        button.setLayoutParams(buttonParam);
    }

    private void setImage(View contentView){
        // The image view is made visible only for a non-null, non-empty URL; otherwise it keeps
        // the visibility the layout gives it.
        if (bottomSheetData.getImageUrl() != null && !bottomSheetData.getImageUrl().isEmpty()) {
            SimpleDraweeView simpleDraweeView = contentView.findViewById(R.id.image);
            simpleDraweeView.setVisibility(View.VISIBLE);

            FrescoHelper.FrescoImageLoaderListener listener = new FrescoHelper.FrescoImageLoaderListener() {
                @Override
                public void onSuccessLoadImage(SimpleDraweeView image) {
                }

                @Override
                public void onFailedLoadImage(SimpleDraweeView image) {
                    // A failed load leaves a black background in place of the picture.
                    image.setBackgroundColor(Color.BLACK);
                }
            };

            FrescoHelper.Companion.loadImage(simpleDraweeView, bottomSheetData.getImageUrl(), listener);

            // Gives the drawee rounded corners with a 20-pixel radius and stretches the image to
            // fill the view regardless of its aspect ratio.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setRoundingParams(RoundingParams.fromCornersRadius(20f))
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .build();
            simpleDraweeView.setHierarchy(hierarchy);
        }
    }

    /**
     * Public so a caller can re-render the title; null or empty text hides the view, while
     * non-empty text is set without changing visibility.
     */
    public void setTitle(View contentView, Spanned s) {
        TextView textView = contentView.findViewById(R.id.txt_title);
        textView.setGravity(bottomSheetData.getTitleGravity());
        if (s != null && s.length() > 0) {
            textView.setText(s);
        } else {
            textView.setVisibility(View.GONE);
        }
        // Sizes are in pixels from dimension resources; when both big and middle flags are true
        // the middle size wins because it is applied second.
        if (bottomSheetData.isShowBigTitle()){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.simple_bottom_sheet_title_text_size_big));
        }
        if (bottomSheetData.isShowMiddleTitle()){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.simple_bottom_sheet_title_text_size_middle));
        }
        // A zero bottom margin pulls the subtitle up against the title.
        if (bottomSheetData.isKeepSubtitleCloseToTitle()){
            setBottomMargin(textView, 0);
        }
    }

    private void setSubtitle(View contentView) {
        TextView textView = contentView.findViewById(R.id.txt_subtitle);
        // The subtitle takes the title gravity from the data.
        textView.setGravity(bottomSheetData.getTitleGravity());
        if (bottomSheetData.getSubTitleText() != null && bottomSheetData.getSubTitleText().length() > 0) {
            textView.setText(bottomSheetData.getSubTitleText());
            StyleHelper.getInstance().style(StyleHelperEnum.ENUM.LOCATION).styleSubtitleTextView(textView, 14);
            textView.setVisibility(View.VISIBLE);
            // Multiplier 1.5 with no extra spacing: a 20 px line becomes 30 px tall.
            if (bottomSheetData.isSubTitleTextWithLineSpacing()){
                textView.setLineSpacing(0F, 1.5F);
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setBottomMargin(TextView textView, int margin){
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)textView.getLayoutParams();
        layoutParam.bottomMargin = margin;
        textView.setLayoutParams(layoutParam);
    }

    private void setSupportText(View contentView) {
        // Only one of the two support views is filled: the sticky one when showStickySupportText
        // is set, otherwise textViewSupportText.
        TextView textView = contentView.findViewById(R.id.textViewSupportText);
        if (bottomSheetData.isShowStickySupportText()){
            textView = contentView.findViewById(R.id.textViewSupportStickyText);
        }

        if (bottomSheetData.getSupportText() != null && bottomSheetData.getSupportText().length() > 0) {
            textView.setText(bottomSheetData.getSupportText());
            textView.setVisibility(View.VISIBLE);
            textView.setGravity(bottomSheetData.getSupportTextGravity());
            // The default of -1 keeps the layout's size; any positive value, in sp, is applied to
            // both the support text and the subtitle, so 16 sets both to 16sp.
            if (bottomSheetData.getSupportTextSize() > 0){
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, bottomSheetData.getSupportTextSize());
                TextView subtitle = contentView.findViewById(R.id.txt_subtitle);
                subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, bottomSheetData.getSupportTextSize());
            }
            // A null colour falls back to the shared StyleHelper text colour.
            if (bottomSheetData.getSupportTextColor() != null){
                textView.setTextColor(bottomSheetData.getSupportTextColor().intValue());
            } else {
                StyleHelper.getInstance().style(StyleHelperEnum.ENUM.LOCATION).styleTextViewColour(textView);
            }
            //margin
            if (!bottomSheetData.isDoubleSupportTextMargin()){
                // Unless double margin is requested the bottom margin is zeroed; with the default
                // of true the layout's margin remains.
                LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)textView.getLayoutParams();
                layoutParam.bottomMargin = 0;
                textView.setLayoutParams(layoutParam);
            }
        } else {
            // Only the chosen view is hidden; the other support view keeps its layout visibility.
            textView.setVisibility(View.GONE);
        }
    }

    private void setHairline(View contentView) {
        // Both hairlines start hidden because their flags default to false.
        contentView.findViewById(R.id.hairline).setVisibility(bottomSheetData.isShowHairLine() ? View.VISIBLE : View.GONE);
    }

    private void setHairlineBottom(View contentView) {
        contentView.findViewById(R.id.hairline_bottom).setVisibility(bottomSheetData.isShowHairLineBottom() ? View.VISIBLE : View.GONE);
    }

    // inject fragment to this dialog
    private void setFragment(View contentView){
        // Child fragment transactions commit asynchronously, so the injected fragment's views
        // appear after this method returns; the fixed tag lets it be found through the child
        // FragmentManager.
        if (bottomSheetData.getInjectedFragment() != null){
            FrameLayout fragmentContainer = contentView.findViewById(R.id.fragmentContainer);
            fragmentContainer.setVisibility(View.VISIBLE);
            if (bottomSheetData.isRemoveFragmentPadding()) {
                fragmentContainer.setPadding(0,0,0,0);
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.fragmentContainer, bottomSheetData.getInjectedFragment(), "fragmentInj");
            transaction.commit();
        }
    }

    private void setStickyFragment(View contentView){
        // Works like setFragment for the sticky container, without the padding option.
        if (bottomSheetData.getInjectedStickyFragment() != null){
            FrameLayout fragmentContainer = contentView.findViewById(R.id.fragmentContainerSticky);
            fragmentContainer.setVisibility(View.VISIBLE);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.fragmentContainerSticky, bottomSheetData.getInjectedStickyFragment(), "fragmentStickyInj");
            transaction.commit();
        }
    }

    public void scrollContent(View stickyView, boolean withDelay){
        // delayed when called while the dialog is being built
        if (bottomSheetData.isShowStickySupportText()){
            // Runs only when sticky support text is on. The runnable looks up contentView when it
            // runs, and stickyView may be null, as setViews passes it.
            Runnable run = () -> {
                NestedScrollView scrollContent = getContentView().findViewById(R.id.scrollView);
                FrameLayout supportFragmentContainer = getContentView().findViewById(R.id.fragmentContainerSticky);
                PortionHelper.Companion.scrollNestedScrollView(stickyView, supportFragmentContainer, scrollContent);
            };
            // Posting to the main looper keeps the view access on the UI thread; the 750 ms wait
            // gives the sheet time to lay out, while a zero delay still defers the run until after
            // the current message.
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(run, withDelay ? 750: 0);
        }
    }

    public void setPositiveButtonEnabled(boolean enabled){
        // Before setViews runs the call does nothing.
        if (buttonPositive != null) {
            buttonPositive.setEnabled(enabled);
        }
    }

    private void setPositiveButtonStyle(MaterialButton button){
        // A non-empty colour string gets the custom button style with white text; otherwise the
        // StyleHelper default button style applies.
        if (bottomSheetData.getButtonColor() != null && !bottomSheetData.getButtonColor().isEmpty()){
            StyleHelper.getInstance().style(StyleHelperEnum.ENUM.BUTTON)
                    .setStyledMaterialButton(button, true, bottomSheetData.getButtonColor(), null, null, "FFFFFFFF");
            button.setTextColor(Color.WHITE);
        } else {
            StyleHelper.getInstance().style(StyleHelperEnum.ENUM.BUTTON)
                    .setStyledMaterialButton(button, true, null,null,null,null);
        }
    }

    public void setPositiveButtonText(String text){
        // Restyles after changing the text; before the views exist it does nothing, so updateData
        // can run at any time.
        if (buttonPositive != null){
            buttonPositive.setText(text);
            setPositiveButtonStyle(buttonPositive);
        }
    }

    public void setSupportText(SpannableStringBuilder text){
        // Stores the text in the data first because setSupportText(View) reads it from there, then
        // re-applies that setup and finally overrides the margins.
        bottomSheetData.setSupportText(text);
        setSupportText(contentView);
        setSupportTextMargin();
    }

    public void setSupportTextMargin(){
        // Targets textViewSupportText rather than the sticky view, setting a margin_short top
        // margin and a zero bottom margin.
        TextView textView = contentView.findViewById(R.id.textViewSupportText);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)textView.getLayoutParams();
        layoutParam.topMargin = (int) getActivity().getResources().getDimension(R.dimen.margin_short);
        layoutParam.bottomMargin = 0;
        textView.setLayoutParams(layoutParam);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing with state loss allowed means showing after the host's state is saved does
        // not throw; an IllegalStateException is logged and the sheet is not added.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("API8", "Exception", e);
        }
    }

    public void updateData(SimpleScreenData newData){
        // Replaces the whole data object but refreshes only the positive button text; other fields
        // are read again only by click handlers or later setter calls.
        bottomSheetData = newData;
        setPositiveButtonText(bottomSheetData.getButtonPositiveText());
    }

    public View getContentView() {
        return contentView;
    }

    public SimpleScreenData getData(){
        return bottomSheetData;
    }
}
