/*
 * Shows a dialog for editing the consignee, phone number and address. onAttach takes the starting
 * values from the arguments, and any that are empty fall back to the value last saved in
 * preferences under the same key. onCreateView fills the three fields from those values. The
 * button with id title saves all three to preferences, passes them to the listener and closes. The
 * close button only dismisses. The listener must be set through setOnEditsChangedListener before
 * that button is pressed.
 */
package com.valbeno.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.library.dialog.BaseDialogFragment;
import com.common.library.utils.PreferencesUtils;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;

public class AddressEditDialogFragment extends BaseDialogFragment implements View.OnClickListener {


    private EditText mPhoneEdit;
    private EditText mConsigneeEdit;
    private EditText mAddressEdit;
    private BSActivity mBsActivity;
    private String mConsignee;
    private String mPhoneNumber;
    private String mAddress;
    private OnEditsChangedListener mChangedListener;

    /**
     * Null or empty values are allowed here; onAttach then falls back to the saved preferences.
     */
    public static AddressEditDialogFragment newInstance(String consignee, String phone, String address) {
        AddressEditDialogFragment fragment = new AddressEditDialogFragment();
        Bundle args = new Bundle();
        args.putString("consignee", consignee);
        args.putString("phone", phone);
        args.putString("address", address);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run in onCreate, before the dialog is created, to take effect.
        setStyle(STYLE_NORMAL, R.style.BSDialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a BSActivity, or the cast throws ClassCastException.
        mBsActivity = (BSActivity) activity;
        mConsignee = getArguments().getString("consignee");
        mPhoneNumber = getArguments().getString("phone");
        mAddress = getArguments().getString("address");
        // For example, an empty consignee argument with a saved consignee makes the field start
        // with the saved value, while a non-empty argument always wins.
        if (TextUtils.isEmpty(mConsignee)) {
            mConsignee = PreferencesUtils.getString(mBsActivity, "consignee");
        }
        if (TextUtils.isEmpty(mPhoneNumber)) {
            mPhoneNumber = PreferencesUtils.getString(mBsActivity, "phone");
        }
        if (TextUtils.isEmpty(mAddress)) {
            mAddress = PreferencesUtils.getString(mBsActivity, "address");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);

        View view = inflater.inflate(R.layout.dialog_address_edit, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                // Text is saved as it stands, empty values included, so a later dialog with empty
                // arguments also starts empty for that field.
                mConsignee = mConsigneeEdit.getText().toString();
                mPhoneNumber = mPhoneEdit.getText().toString();
                mAddress = mAddressEdit.getText().toString();
                PreferencesUtils.putString(mBsActivity, "consignee", mConsignee);
                PreferencesUtils.putString(mBsActivity, "phone", mPhoneNumber);
                PreferencesUtils.putString(mBsActivity, "address", mAddress);
                // Runs after the preferences are written; a listener that was never set throws
                // NullPointerException here, before dismiss.
                mChangedListener.OnEditsChangedListener(mConsignee, mPhoneNumber, mAddress);
                dismiss();
                break;
            case R.id.close_button:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setOnEditsChangedListener (OnEditsChangedListener listener){
        mChangedListener=listener;
    }

    /**
     * onAttach runs before onCreateView, so the three values are already resolved when the fields
     * are filled.
     */
    public void initView(View v) {
        mConsigneeEdit = (EditText) v.findViewById(R.id.consignee_edit);
        mAddressEdit = (EditText) v.findViewById(R.id.address_edit);
        mPhoneEdit = (EditText) v.findViewById(R.id.phone_edit);
        mConsigneeEdit.setText(mConsignee);
        mAddressEdit.setText(mAddress);
        mPhoneEdit.setText(mPhoneNumber);
        v.findViewById(R.id.close_button).setOnClickListener(this);
        TextView button = (TextView) v.findViewById(R.id.title);
        button.setText("完成");
        button.setOnClickListener(this);
    }

    /**
     * Receives the three edited values once they have been saved.
     */
    public interface OnEditsChangedListener{
        public void OnEditsChangedListener(String consignee,String phone,String address);
    }

}
