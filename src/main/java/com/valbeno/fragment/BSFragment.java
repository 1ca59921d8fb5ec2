package com.valbeno.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.valbeno.activity.BSActivity;

/**
 * Base of the app's plain fragments: holds the host screen once attached.
 */
public class BSFragment extends Fragment {

    protected BSActivity mBsActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BSActivity; any other activity makes this cast throw
        // ClassCastException.
        mBsActivity = (BSActivity) activity;
    }
}
