package com.common.library.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Base of the library's dialogs.
 */
public class BaseDialogFragment extends DialogFragment {
}
