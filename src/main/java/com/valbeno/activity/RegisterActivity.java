/*
 * Runs the registration form as two chained requests. A click on the register button saves the
 * name, e-mail and phone and sends userCheck. When the check reply has status 0, its handler sends
 * userRegister with those saved values plus the current password, question key and answer. A
 * successful registration stores the returned user info in the application, posts
 * ActionEvent("register"), opens MainActivity and finishes. A failure at either step shows the
 * server's message as a toast.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.common.library.utils.GsonUtils;
import com.common.library.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.response.UserLoginResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.event.ActionEvent;

import de.greenrobot.event.EventBus;

/**
 * Registers a new account: checks the name, e-mail and phone first, then registers and logs in.
 */
public class RegisterActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = RegisterActivity.class.getSimpleName();

    /** The password questions' keys (as in UserActivity.getPasswdQuestion) and their labels, in one order. */
    private static final String[] PASSWD_QUESTION_KEYS = { "friend_birthday", "old_address", "motto",
            "favorite_movie", "favorite_song", "favorite_food", "interest", "favorite_novel", "favorite_equipe" };
    /**
     * Must stay in step with PASSWD_QUESTION_KEYS: the spinner shows these labels, and its
     * selected position indexes the keys array.
     */
    private static final String[] PASSWD_QUESTIONS = { "我最好朋友的生日？", "我儿时居住地的地址？", "我的座右铭是？",
            "我最喜爱的电影？", "我最喜爱的歌曲？", "我最喜爱的食物？", "我最大的爱好？", "我最喜欢的小说？", "我最喜欢的运动队？" };

    private final UserRequest mUserRequest = new UserRequest();

    private AsyncHttpResponseHandler mCheckResponseHandler;

    private AsyncHttpResponseHandler mRegisterResponseHandler;

    private EditText mUserNameEdit;
    private EditText mEMailEdit;
    private EditText mPhoneEdit;
    private EditText mPasswordEdit;
    private EditText mAnswerEdit;
    private Spinner mQuestionSpinner;
    private TextView mMaleButton;
    private TextView mFemaleButton;

    /**
     * 1 for male and 2 for female, set by the gender buttons; initView makes it 1.
     */
    private int mSex;

    /**
     * Saved when register is clicked, so the chained registration sends the values that were
     * checked, even if the fields are edited while the check is in flight.
     */
    private String mUserName;
    private String mEMail;
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // initData must run before initView, because the register click uses the handlers it
        // builds.
        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();

        // Registration is chained after the check, with the values captured at click time.
        mCheckResponseHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String content) {
                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                if (response.status == 0) {
                    // The password, question and answer are read when the check reply arrives, not
                    // at click time. Example: spinner position 2 sends PASSWD_QUESTION_KEYS[2].
                    mUserRequest.userRegister(mUserName, mEMail, mPhone, mSex, //
                            mPasswordEdit.getText().toString(), //
                            PASSWD_QUESTION_KEYS[mQuestionSpinner.getSelectedItemPosition()], //
                            mAnswerEdit.getText().toString(), "", mRegisterResponseHandler);
                } else {
                    ToastUtils.showToast(RegisterActivity.this, response.message);
                }
            }
        };
        mRegisterResponseHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String content) {
                UserLoginResponse response = GsonUtils.fromJson(content, UserLoginResponse.class);
                if (response.status == 0) {
                    // The user info is stored before the event is posted and before MainActivity
                    // starts.
                    BSApplication.getInstance().putUserInfo(response.user_info);
                    EventBus.getDefault().post(new ActionEvent("register"));
                    startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                    // Finishing takes the form off the back stack, so going back from MainActivity
                    // does not return to it.
                    finish();
                } else {
                    ToastUtils.showToast(RegisterActivity.this, response.message);
                }
            }
        };
    }

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("注册");

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.register_button).setOnClickListener(this);

        mUserNameEdit = (EditText) findViewById(R.id.user_name);
        mEMailEdit = (EditText) findViewById(R.id.email);
        mPhoneEdit = (EditText) findViewById(R.id.mobile_phone);
        mPasswordEdit = (EditText) findViewById(R.id.password);
        mAnswerEdit = (EditText) findViewById(R.id.passwd_answer);

        mQuestionSpinner = (Spinner) findViewById(R.id.passwd_question);
        // Built over PASSWD_QUESTIONS, so the spinner's positions line up with the keys array.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                PASSWD_QUESTIONS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mQuestionSpinner.setAdapter(adapter);

        mMaleButton = (TextView) findViewById(R.id.male_button);
        mFemaleButton = (TextView) findViewById(R.id.female_button);
        mMaleButton.setOnClickListener(this);
        mFemaleButton.setOnClickListener(this);
        // performClick runs the male branch of onClick, so mSex starts at 1 and both buttons start
        // with their styles set.
        mMaleButton.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:
            onBackPressed();
            break;
        case R.id.register_button:
            mUserName = mUserNameEdit.getText().toString();
            mEMail = mEMailEdit.getText().toString();
            mPhone = mPhoneEdit.getText().toString();
            // Only the check is sent here; registration follows from the check handler.
            mUserRequest.userCheck(mUserName, mEMail, mPhone, 0, mCheckResponseHandler);
            break;
        case R.id.male_button:
            mSex = 1;
            // The chosen button gets the selected background and white text, and the other gets
            // the unselected background and grey text.
            mMaleButton.setBackgroundResource(R.drawable.bs_choose_bg);
            mMaleButton.setTextColor(Color.parseColor("#ffffff"));
            mFemaleButton.setBackgroundResource(R.drawable.bs_no_choose_bg);
            mFemaleButton.setTextColor(Color.parseColor("#cecece"));
            break;
        case R.id.female_button:
            mSex = 2;
            mFemaleButton.setBackgroundResource(R.drawable.bs_choose_bg);
            mFemaleButton.setTextColor(Color.parseColor("#ffffff"));
            mMaleButton.setBackgroundResource(R.drawable.bs_no_choose_bg);
            mMaleButton.setTextColor(Color.parseColor("#cecece"));
            break;
        }
    }

}
