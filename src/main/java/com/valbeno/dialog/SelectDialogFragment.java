/*
 * Builds one button per string in the "items" argument, splitting each on ':' into a visible label
 * and a tag, so the caller reads the choice from the clicked view's tag. newInstance returns the
 * BaseDialogFragment type, so a cast to SelectDialogFragment is needed to reach
 * setOnClickListener.
 */
package com.valbeno.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.library.dialog.BaseDialogFragment;
import com.valbeno.R;

/**
 * One R.id.button per "label:tag" item, showing the label and tagged with the tag string. A click
 * goes to the listener, then the dialog closes.
 */
public class SelectDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private View.OnClickListener mListener;

    public static BaseDialogFragment newInstance(String[] items) {
        SelectDialogFragment fragment = new SelectDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("items", items);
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
        View view = inflater.inflate(R.layout.dialog_select, container, false);
        LinearLayout root = (LinearLayout) view.findViewById(R.id.select_list);
        for (String item : getArguments().getStringArray("items")) {
            // Each item needs text after its first ':'; otherwise parts[1] throws, and "a:" fails
            // too because split drops trailing empty strings. Example: "男:1" gives label 男 and tag
            // "1"; for "a:b:c" the tag is "b" and "c" is dropped.
            String[] parts = item.split(":");
            TextView button = (TextView) inflater.inflate(R.layout.dialog_select_item, root, false);
            button.setText(parts[0]);
            button.setTag(parts[1]);
            button.setOnClickListener(this);
            root.addView(button);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // No null check is made here, so the listener must be set before a tap. It runs before
        // dismiss.
        mListener.onClick(v);
        dismiss();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }
}
