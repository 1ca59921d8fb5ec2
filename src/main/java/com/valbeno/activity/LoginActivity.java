/*
 * Logs a user in through two chained requests. The login button saves the typed name and password
 * and asks UserRequest for a salt. Only when that reply arrives is the salt stored in
 * BSApplication and the real login sent. A status 0 login stores the user info, opens MainActivity
 * and finishes this screen, while any other status toasts the server message. The qq and wechat
 * buttons hand off to QqEntry and WxEntry, and a "register" ActionEvent also closes the screen.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.common.library.utils.GsonUtils;
import com.common.library.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.response.SaltResponse;
import com.valbeno.api.app.response.UserLoginResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.event.ActionEvent;
import com.valbeno.wxapi.QqEntry;
import com.valbeno.wxapi.WxEntry;

public class LoginActivity extends BSActivity implements View.OnClickListener {
    protected static final String TAG = LoginActivity.class.getSimpleName();

    private final UserRequest mUserRequest = new UserRequest();
    private AsyncHttpResponseHandler mSaltResponseHandler;
    private AsyncHttpResponseHandler mLoginResponseHandler;
    /**
     * Captured at click time so the salt handler, which runs later, sends the same credentials
     * even if the fields change in between.
     */
    private String mUsaerName;
    private String mPassword;
    private EditText mUserNameEdit;
    private EditText mPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The salt handler reads mLoginResponseHandler through the field. That field is assigned
        // just below, before any click can trigger a reply.
        mSaltResponseHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                SaltResponse reponse = GsonUtils.fromJson(response, SaltResponse.class);
                // The salt is stored application-wide before the login request is made.
                BSApplication.getInstance().putSalt(reponse.salt);

                mUserRequest.userLogin(mUsaerName, mPassword, mLoginResponseHandler);
            }
        };
        mLoginResponseHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                UserLoginResponse reponse = GsonUtils.fromJson(response, UserLoginResponse.class);
                // Status 0 is the only success path. The activity finishes after starting
                // MainActivity, so back does not return here.
                if (reponse.status == 0) {
                    BSApplication.getInstance().putUserInfo(reponse.user_info);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } else {
                    ToastUtils.showToast(LoginActivity.this, reponse.message);
                }
            }
        };
        mUserNameEdit = (EditText) findViewById(R.id.user_name);
        mPasswordEdit = (EditText) findViewById(R.id.password);
        //让光标默认在末尾
        mUserNameEdit.setSelection(mUserNameEdit.getText().toString().length());
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.qq_button).setOnClickListener(this);
        findViewById(R.id.wechat_button).setOnClickListener(this);
        findViewById(R.id.register_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat_button:	//跳转至微信登陆界面
                WxEntry.landWx(this);
                break;
            case R.id.qq_button:		//调用QQ登陆
                QqEntry qqEntry = new QqEntry();
                // The activity is passed for both parameters of LoginQQ.
                qqEntry.LoginQQ(this,this);
                // This toast appears as soon as LoginQQ returns, independent of any login result.
                Toast.makeText(LoginActivity.this, "登陆", Toast.LENGTH_LONG).show();
                break;
            case R.id.login_button:
                mUsaerName = mUserNameEdit.getText().toString();
                mPassword = mPasswordEdit.getText().toString();

                // Only the salt is requested here; the login itself is sent from the salt handler
                // once that reply arrives.
                mUserRequest.userSalt(mUsaerName, mSaltResponseHandler);

                break;
            case R.id.register_button:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof ActionEvent) {
            // Only a "register" action finishes this screen; other ActionEvents are ignored.
            if ("register".equals(((ActionEvent) event).mAction)) {
                finish();
            }
        }
    }


}
