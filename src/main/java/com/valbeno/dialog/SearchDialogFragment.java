/*
 * Shows an edit box with the hint from its arguments. When the search view is tapped, it hands the
 * typed text, even if empty, to the OnEditListener and closes. No search runs here; what happens
 * with the text is up to the listener.
 */
package com.valbeno.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.common.library.dialog.BaseDialogFragment;
import com.valbeno.R;

/**
 * 搜索
 */
public class SearchDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private EditText mEditText;
    private OnEditListener mListener;

    public static SearchDialogFragment newInstance(String hint) {
        SearchDialogFragment fragment = new SearchDialogFragment();
        Bundle args = new Bundle();
        args.putString("hint", hint);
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
        View view = inflater.inflate(R.layout.dialog_search, container, false);
        mEditText = (EditText) view.findViewById(R.id.search_edit);
        mEditText.setHint(getArguments().getString("hint"));
        view.findViewById(R.id.search_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // No null check is made here, so setOnEditChangeListener must be called before the search
        // view is tapped. The text reaches the listener before dismiss.
        mListener.OnEditChanged(mEditText.getText().toString());
        dismiss();
    }

    public void setOnEditChangeListener(OnEditListener listener) {
        mListener = listener;
    }

    public interface OnEditListener {
        /**
         * Despite the name, this is called once per search tap with the box's full text, not on
         * each keystroke.
         */
        void OnEditChanged(String text);
    }
}
