/*
 * Carries the options the bottom sheet fragment reads when it builds its views: texts, image URL,
 * injected child fragments, layout flags, styling values and the button listener. The constructor
 * fills the texts, button labels, big-title flag and listener; every other field keeps its default
 * until a setter changes it. Null or empty texts make the fragment hide the matching view.
 */
package com.alnomex.base.bottomsimplefragment;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

/**
 * A plain mutable holder: the fragment keeps a reference and reads it while building views and
 * again on each click, so a listener swapped into a shown instance takes effect on the next click.
 */
public class SimpleScreenData implements Serializable {

    /**
     * Null or empty title, subtitle or support text hides the matching view in the fragment.
     */
    private Spanned title;
    private SpannableStringBuilder subTitleText;
    private SpannableStringBuilder supportText;

    /**
     * Null or empty labels hide the buttons; a non-empty negative label shows one of two negative
     * button forms.
     */
    private String buttonPositiveText;
    private String buttonNegativeText;

    private String imageUrl;

    /**
     * Switches the fragment to the sticky support text view and enables its delayed scroll
     * adjustment.
     */
    private boolean showStickySupportText;
    /**
     * If both are true the middle size is applied last and wins.
     */
    private boolean showBigTitle, showMiddleTitle;
    /**
     * All three default to false, so hairlines are hidden and the positive button starts disabled
     * unless set.
     */
    private boolean showHairLine, showHairLineBottom, showEnabledActionButton;
    private boolean removeFragmentPadding = false;

    /**
     * The fragment applies titleGravity to both the title and the subtitle.
     */
    private int titleGravity = Gravity.CENTER;
    private int subtitleGravity = Gravity.CENTER;

    /**
     * Added as child fragments when the dialog is created; null leaves their containers as the
     * layout defines them.
     */
    private Fragment injectedFragment;
    private Fragment injectedStickyFragment;

    private boolean subTitleTextWithLineSpacing = true;// true: 1.5 space height
    private boolean keepSubtitleCloseToTitle = false;// to overwrite margin with value 0

    /**
     * Any non-empty value is passed to StyleHelper for the positive button and forces white text;
     * null or empty uses the default style.
     */
    private String buttonColor;

    /**
     * The value -1 keeps the layout's size; only values above zero are applied, in sp, to the
     * support text and subtitle.
     */
    private float supportTextSize = -1;
    private int supportTextGravity = Gravity.CENTER;
    /**
     * Boxed so that null can mean the StyleHelper colour; a value is an Android colour int.
     */
    private Integer supportTextColor;
    /**
     * When false the support text's bottom margin is set to zero.
     */
    private boolean doubleSupportTextMargin = true;
    /**
     * When true and negative text exists, the negative MaterialButton sits beside the positive one
     * instead of the text button.
     */
    private boolean showButtonsHorizontally = false;

    private BottomSheetFragmentListener listener;

    /**
     * The fragment passes its Dialog as T; the progress bar lets a listener show work, and only
     * the positive callback receives the clicked button.
     */
    public interface BottomSheetFragmentListener<T> extends Serializable {
        void onPositiveButtonClicked(T dialog, ProgressBar progressBar, Button button);

        void onNegativeButtonClicked(T dialog, ProgressBar progressBar);
    }

    /**
     * Only these fields are set here; the image, injected fragments, enable flag and other options
     * go through setters before the sheet is created, since the fragment reads them once while
     * building views.
     */
    public SimpleScreenData(Spanned title, SpannableStringBuilder subtitle, SpannableStringBuilder supportText,
                            String buttonPositiveText, String buttonNegativeText, boolean showBigTitle,
                            BottomSheetFragmentListener listener){
        setTitle(title);
        setSubTitleText(subtitle);
        setSupportText(supportText);
        setButtonPositiveText(buttonPositiveText);
        setButtonNegativeText(buttonNegativeText);
        setListener(listener);
        setShowBigTitle(showBigTitle);
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public String getButtonNegativeText() {
        return buttonNegativeText;
    }

    public String getButtonPositiveText() {
        return buttonPositiveText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Fragment getInjectedFragment() {
        return injectedFragment;
    }

    public Fragment getInjectedStickyFragment() {
        return injectedStickyFragment;
    }

    public BottomSheetFragmentListener getListener() {
        return listener;
    }

    public SpannableStringBuilder getSubTitleText() {
        return subTitleText;
    }

    public int getSubtitleGravity() {
        return subtitleGravity;
    }

    public SpannableStringBuilder getSupportText() {
        return supportText;
    }

    public Integer getSupportTextColor() {
        return supportTextColor;
    }

    public int getSupportTextGravity() {
        return supportTextGravity;
    }

    public float getSupportTextSize() {
        return supportTextSize;
    }

    public Spanned getTitle() {
        return title;
    }

    public int getTitleGravity() {
        return titleGravity;
    }

    public boolean isDoubleSupportTextMargin() {
        return doubleSupportTextMargin;
    }

    public boolean isKeepSubtitleCloseToTitle() {
        return keepSubtitleCloseToTitle;
    }

    public boolean isRemoveFragmentPadding() {
        return removeFragmentPadding;
    }

    public boolean isShowBigTitle() {
        return showBigTitle;
    }

    public boolean isShowButtonsHorizontally() {
        return showButtonsHorizontally;
    }

    public boolean isShowEnabledActionButton() {
        return showEnabledActionButton;
    }

    public boolean isShowHairLine() {
        return showHairLine;
    }

    public boolean isShowHairLineBottom() {
        return showHairLineBottom;
    }

    public boolean isShowMiddleTitle() {
        return showMiddleTitle;
    }

    public boolean isShowStickySupportText() {
        return showStickySupportText;
    }

    public boolean isSubTitleTextWithLineSpacing() {
        return subTitleTextWithLineSpacing;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setButtonNegativeText(String buttonNegativeText) {
        this.buttonNegativeText = buttonNegativeText;
    }

    public void setButtonPositiveText(String buttonPositiveText) {
        this.buttonPositiveText = buttonPositiveText;
    }

    public void setDoubleSupportTextMargin(boolean doubleSupportTextMargin) {
        this.doubleSupportTextMargin = doubleSupportTextMargin;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInjectedFragment(Fragment injectedFragment) {
        this.injectedFragment = injectedFragment;
    }

    public void setInjectedStickyFragment(Fragment injectedStickyFragment) {
        this.injectedStickyFragment = injectedStickyFragment;
    }

    public void setKeepSubtitleCloseToTitle(boolean keepSubtitleCloseToTitle) {
        this.keepSubtitleCloseToTitle = keepSubtitleCloseToTitle;
    }

    public void setListener(BottomSheetFragmentListener listener) {
        this.listener = listener;
    }

    public void setRemoveFragmentPadding(boolean removeFragmentPadding) {
        this.removeFragmentPadding = removeFragmentPadding;
    }

    public void setShowBigTitle(boolean showBigTitle) {
        this.showBigTitle = showBigTitle;
    }

    public void setShowButtonsHorizontally(boolean showButtonsHorizontally) {
        this.showButtonsHorizontally = showButtonsHorizontally;
    }

    public void setShowEnabledActionButton(boolean showEnabledActionButton) {
        this.showEnabledActionButton = showEnabledActionButton;
    }

    public void setShowHairLine(boolean showHairLine) {
        this.showHairLine = showHairLine;
    }

    public void setShowHairLineBottom(boolean showHairLineBottom) {
        this.showHairLineBottom = showHairLineBottom;
    }

    public void setShowMiddleTitle(boolean showMiddleTitle) {
        this.showMiddleTitle = showMiddleTitle;
    }

    public void setShowStickySupportText(boolean showStickySupportText) {
        this.showStickySupportText = showStickySupportText;
    }

    public void setSubTitleText(SpannableStringBuilder subTitleText) {
        this.subTitleText = subTitleText;
    }

    public void setSubTitleTextWithLineSpacing(boolean subTitleTextWithLineSpacing) {
        this.subTitleTextWithLineSpacing = subTitleTextWithLineSpacing;
    }

    public void setSubtitleGravity(int subtitleGravity) {
        this.subtitleGravity = subtitleGravity;
    }

    public void setSupportText(SpannableStringBuilder supportText) {
        this.supportText = supportText;
    }

    public void setSupportTextColor(Integer supportTextColor) {
        this.supportTextColor = supportTextColor;
    }

    public void setSupportTextGravity(int supportTextGravity) {
        this.supportTextGravity = supportTextGravity;
    }

    /**
     * A value of zero or less keeps the layout's text size.
     */
    public void setSupportTextSize(float supportTextSize) {
        this.supportTextSize = supportTextSize;
    }

    public void setTitle(Spanned title) {
        this.title = title;
    }

    public void setTitleGravity(int titleGravity) {
        this.titleGravity = titleGravity;
    }
}
