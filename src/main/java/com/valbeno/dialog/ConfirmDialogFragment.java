/*
 * Shows a title and text from its arguments and routes both buttons through one click handler,
 * which picks the confirm or cancel listener by view id. The listeners are plain fields set after
 * newInstance, so unlike the arguments they are not restored if the fragment is re-created.
 * onDismiss calls the dismiss listener after the base class has handled the dismissal, whether the
 * dialog was closed by a button or in some other way.
 */
package com.valbeno.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.library.dialog.BaseDialogFragment;
import com.valbeno.R;

/**
 * 确认框: the OK view (R.id.ok_button) or the cancel view goes to its listener, then the dialog
 * closes. Every listener is optional.
 */
public class ConfirmDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private View.OnClickListener mConfirmListener;
    private View.OnClickListener mCancelListener;
    /**
     * This is the nested no-argument OnDismissListener, not the DialogInterface one.
     */
    private OnDismissListener mDismissListener;

    public static ConfirmDialogFragment newInstance(String title, String text) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BSDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.message)).setText(getArguments().getString("text"));
        view.findViewById(R.id.ok_button).setOnClickListener(this);
        view.findViewById(R.id.cancel_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any view other than ok_button, in this layout the cancel_button, takes the cancel
        // listener.
        View.OnClickListener listener = v.getId() == R.id.ok_button ? mConfirmListener : mCancelListener;
        // A null listener is skipped, and the dialog still closes below.
        if (listener != null) {
            listener.onClick(v);
        }
        // Dismissing after the callback means the listener runs while the dialog is still showing.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Calls super first so the base class finishes its dismissal before the dismiss listener
        // runs.
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        mConfirmListener = listener;
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
