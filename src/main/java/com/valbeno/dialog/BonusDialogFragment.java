/*
 * Shows a dialog in the app's BSDialog style whose only data is the amount text given to
 * newInstance. That text is kept in the fragment arguments, so it is still there if the system
 * re-creates the fragment. Tapping the close view dismisses the dialog.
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
 * 抢到红包: shows the amount won, e.g. "5元".
 */
public class BonusDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static BonusDialogFragment newInstance(String amountText) {
        BonusDialogFragment fragment = new BonusDialogFragment();
        Bundle args = new Bundle();
        args.putString("amount", amountText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, for it to take effect.
        setStyle(STYLE_NORMAL, R.style.BSDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        View view = inflater.inflate(R.layout.dialog_bonus, container, false);
        ((TextView) view.findViewById(R.id.amount_text)).setText(getArguments().getString("amount"));
        view.findViewById(R.id.close_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // close_button is the only view wired to this listener, so any click here dismisses.
        dismiss();
    }
}
