package com.xibis.txdvenues.fragments;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the app's bottom sheet dialogs.
 */
public class CoreBottomSheetDialogFragment extends BottomSheetDialogFragment {
}
