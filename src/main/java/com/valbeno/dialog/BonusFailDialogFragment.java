/*
 * Shows a failure dialog with a title and message given to newInstance. Both are stored as
 * fragment arguments and read back when the view is built. The BSDialog style is applied in
 * onCreate, before the dialog exists, and the close view dismisses the dialog.
 */
package com.valbeno.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.library.dialog.BaseDialogFragment;
import com.valbeno.R;

/**
 * 没有抢到红包: a title and the server's message.
 */
public class BonusFailDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The values go into the arguments Bundle rather than fields, so they survive the system
     * re-creating the fragment.
     */
    public static BonusFailDialogFragment newInstance(String title, String message) {
        BonusFailDialogFragment fragment = new BonusFailDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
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
        View view = inflater.inflate(R.layout.dialog_bonus_fail, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.message)).setText(getArguments().getString("message"));
        view.findViewById(R.id.close_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // close_button is the only view wired to this listener.
        dismiss();
    }
}
