/*
 * Collects a points amount and a note in two edit boxes and submits them as a withdrawal request
 * when the commit view is tapped. An empty amount is turned away locally with a toast. Any reply
 * toasts the server message, and the dialog stays open on a non-zero status, keeping what the user
 * entered. The host activity must be a BSActivity, which serves as the context for the toasts and
 * the response handler.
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

import com.common.library.dialog.BaseDialogFragment;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ToastUtils;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.UserRequest;

/**
 * 积分提现: points and a note go to userExtPointApply; the dialog closes on status 0.
 */
public class PointDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private final UserRequest mUserRequest = new UserRequest();
    private BSActivity mBsActivity;
    private EditText mPointEdit;
    private EditText mNoteEdit;

    public static PointDialogFragment newInstance() {
        return new PointDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a BSActivity.
        mBsActivity = (BSActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BSDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        View view = inflater.inflate(R.layout.dialog_point, container, false);
        mPointEdit = (EditText) view.findViewById(R.id.point_edit);
        mNoteEdit = (EditText) view.findViewById(R.id.note_edit);
        view.findViewById(R.id.commit_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String point = mPointEdit.getText().toString();
        // TextUtils.isEmpty is true for null or zero-length text, so a blank amount never reaches
        // the request.
        if (TextUtils.isEmpty(point)) {
            ToastUtils.showToast(mBsActivity, "请输入提现积分");
            return;
        }
        // The note is sent as typed and may be empty.
        mUserRequest.userExtPointApply(Integer.parseInt(point), mNoteEdit.getText().toString(),
                new BaseResponseHandler(mBsActivity) {
                    @Override
                    public void onSuccess(String content) {
                        BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                        ToastUtils.showToast(mBsActivity, response.message);
                        if (response.status == 0) {
                            // Dismissing only on status 0 leaves the amount and note on screen
                            // after a rejected request.
                            dismiss();
                        }
                    }
                });
    }
}
