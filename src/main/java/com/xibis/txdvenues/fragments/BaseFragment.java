/*
 * Gives the app's fragments typed access to their BaseActivity host.
 */
package com.xibis.txdvenues.fragments;

import android.app.Fragment;

import com.xibis.txdvenues.BaseActivity;

/**
 * Base of the app's fragments, hosted by a BaseActivity.
 */
public class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        // Throws ClassCastException if the host is not a BaseActivity, and returns null before
        // attach.
        return (BaseActivity) getActivity();
    }
}
