package com.common.library.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the library's fragments.
 */
public class BaseFragment extends Fragment {
}
