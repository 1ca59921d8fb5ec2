/*
 * Logs in to the app's own account through QQ and shares to QQ and Qzone. LoginQQ starts the
 * Tencent login and builds the HTTP response handlers. When the login completes, BaseUiListener
 * saves the openid, shows a progress dialog, fetches the QQ profile and passes the openid,
 * nickname, sex and avatar to update. update sends a "qq" login to the server, and
 * mResponseHandler stores the returned user and salt and opens MainActivity. The fields context,
 * activity, dialog and type are shared by all these callbacks, so LoginQQ must run before a login
 * completion uses them.
 */
package com.valbeno.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.common.library.utils.GsonUtils;
import com.common.library.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.activity.MainActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.UserInfo;
import com.valbeno.api.app.response.SaltResponse;
import com.valbeno.api.app.response.UserLoginResponse;
import com.valbeno.app.BSApplication;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class QqEntry {

	/**
	 * Created by whichever of LoginQQ, shareToQQ or shareToQzone runs first, then reused.
	 */
	private Tencent mTencent = null;
	private UserInfo mUserInfo;
	private final UserRequest mUserRequest = new UserRequest();
	private AsyncHttpResponseHandler mSaltResponseHandler;
	private AsyncHttpResponseHandler mLoginResponseHandler;
	private AsyncHttpResponseHandler mResponseHandler;
	private Context context;
	public static QQAuth mQQAuth;
	public static String nicknameString;
	Bitmap bitmap = null;
	/**
	 * 0 while logging in, 1 once shareToQQ has run; BaseUiListener.onComplete performs the login
	 * steps only when it is not 1, and LoginQQ resets it to 0.
	 */
	int type = 0;
	/**
	 * Created in BaseUiListener.onComplete; every handler dismisses it, so it must exist by the
	 * time a server answer arrives.
	 */
	private ProgressDialog dialog;
	private Activity activity;

	/**
	 * On success the context is cast to Activity and finished, so it must be an Activity.
	 */
	public void LoginQQ(Activity activity, Context incontext) {
		context = incontext;
		this.activity = activity;
		if (mTencent == null) {
			mTencent = Tencent.createInstance(ConstUtil.qqAppid, context);
		}
		type = 0;
		mTencent.login(activity, "all", new BaseUiListener());
		// The handlers are built right after login starts; they are used only later, once the
		// profile request has completed.
		initData();
	}

	private void initData() {

		// Handles the server's answer to update: it needs a JSON body with a user_info object,
		// stores that user and its ec_salt on the application, then opens MainActivity and
		// finishes the context activity.
		mResponseHandler = new BaseResponseHandler(activity) {
			@Override
			public void onSuccess(String responseString) {

				try {
					JSONObject resultObject = new JSONObject(responseString);

					mUserInfo = GsonUtils.fromJson(
							resultObject.getString("user_info"),
							UserInfo.class);
					BSApplication.getInstance().putUserInfo(mUserInfo);
					BSApplication.getInstance().putSalt(
							mUserInfo.ec_salt);
					Toast.makeText(context, "登陆成功", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					context.startActivity(new Intent(context,
							MainActivity.class));
					((Activity) context).finish();
				} catch (JSONException e) {
					// An error answer has no user_info: close the progress dialog and say so.
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				dialog.dismiss();
			}
		};

		// Stores the salt from a SaltResponse, then logs in with mUserInfo's name and password
		// through mLoginResponseHandler, so mUserInfo must already be set.
		mSaltResponseHandler = new BaseResponseHandler(activity) {
			@Override
			public void onSuccess(String responseString) {

				SaltResponse saltResponse = GsonUtils.fromJson(
						responseString, SaltResponse.class);
				BSApplication.getInstance().putSalt(
						saltResponse.salt);
				mUserRequest.userLogin(
						mUserInfo.user_name, mUserInfo.password,
						mLoginResponseHandler);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				dialog.dismiss();
			}
		};

		// Status 0 stores the returned user and opens MainActivity; any other status shows the
		// server's message. onFinish closes the dialog after either outcome.
		mLoginResponseHandler = new BaseResponseHandler(activity) {
			@Override
			public void onSuccess(String responseString) {
				UserLoginResponse userLoginResponse = GsonUtils.fromJson(
						responseString, UserLoginResponse.class);
				if (userLoginResponse.status == 0) {
					BSApplication.getInstance()
							.putUserInfo(userLoginResponse.user_info);
					Toast.makeText(context, "登陆成功", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					context.startActivity(new Intent(context,
							MainActivity.class));
					((Activity) context).finish();
				} else {
					ToastUtils.showToast(activity,
							userLoginResponse.message);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}
		};

	}
	/**
	 * Sends the QQ openid as user_id with the profile fields under the platform "qq"; the answer
	 * goes to mResponseHandler.
	 */
	public void update(String user_id, String user_name, int sex, String portrait){
		mUserRequest.userLogin("qq", user_id, user_name, sex, portrait,
				mResponseHandler);
	}

	/**
	 * Used both for login and for shares; cancel and error only log.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
			Log.i("login", "onCancel:启动分享成功");

		}

		@Override
		public void onComplete(Object response) {
			Log.i("login", "onComplete:启动分享成功");
			// Share completions (type 1) skip every login step.
			if (type != 1) {
				try {
					// A missing openid only prints the exception, and the login continues.
					ConstUtil.openidString = ((JSONObject) response)
							.getString("openid").toString();
					Log.i("login", "openidString:" + ConstUtil.openidString);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Shown before the profile request; later callbacks close it.
				dialog = ProgressDialog.show(context, "",
						"正在登陆……");
				 final QQToken qqToken = mTencent.getQQToken();
				 com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(context,
				 qqToken);
				 info.getUserInfo(new IUiListener() {
				
				 @Override
				 public void onComplete(Object response) {
					 // 获取用户信息

					 try {
						 JSONObject json = (JSONObject) response;
						 String nickname = "";
						 // Each absent field stays an empty string.
						 if (json.has("nickname")) {
							 nickname = json.getString("nickname");
						 }
						 String gender = "";
						 if (json.has("gender")) {
							 gender = json.getString("gender");
						 }
						 String portrait = "";
						 if (json.has("figureurl_qq_2")) {
							 portrait = json.getString("figureurl_qq_2");
						 }
						 // Sex code: 1 and 2 for the two recognised gender strings, 0 for any
						 // other or missing value, so an empty gender gives 0.
						 int sex = 0;
						 if ("男".equals(gender)) {
							 sex = 1;
						 } else if ("女".equals(gender)) {
							 sex = 2;
						 }

						 update(
								 qqToken.getOpenId(),
								 nickname, sex, portrait);

					 } catch (Exception e) {
						 e.printStackTrace();
					 }
				
				 }
				
				 @Override
				 public void onCancel() {
					 // A cancelled or failed profile request closes the dialog and reports failure
					 // with a toast.
					 dialog.dismiss();
					 Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
				 }
				
				 @Override
				 public void onError(UiError e) {
					 dialog.dismiss();
					 Toast.makeText(context, e.errorMessage, Toast.LENGTH_SHORT)
					 .show();
				 }
				 });
			}
		}

		@Override
		public void onError(UiError e) {
			Log.i("login", "onError:启动分享成功");

		}
	}

	/**
	 * Runs on a new thread and sets type to 1, so the shared listener's onComplete only logs for
	 * this share.
	 */
	public void shareToQQ(final Activity activity, final String summary, final String path,
			final String title, final String appname,final String imgUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bundle params = new Bundle();

				Log.i("login", "shareToQQ");
				if (mTencent == null) {
					mTencent = Tencent.createInstance(ConstUtil.qqAppid,
							activity);

				}
				type = 1;
				params.putInt("req_type", 1);
				params.putString("title", title);
				params.putString("summary", summary);
				params.putString("targetUrl", path);
				// A null or empty imgUrl leaves imageUrl out of the request.
				if(imgUrl!=null && !imgUrl.equals("")){
				params.putString("imageUrl", imgUrl);}
				params.putString("appName", appname);
				params.putInt("cflag", 2);
				mTencent.shareToQQ(activity, params,
						new BaseUiListener() {
							protected void doComplete(JSONObject values) {
								Log.i("login", "onComplete");
							};

							@Override
							public void onError(UiError e) {
								Log.i("login:", "onError code:" + e.errorCode
										+ ", msg:" + e.errorMessage
										+ ", detail:" + e.errorDetail);
							};

							@Override
							public void onCancel() {
								Log.i("login", "onCancel");

							};
						});
			}
		}).start();

	}

	/**
	 * Builds a req_type 1 Qzone request whose single image is a screenshot path under
	 * ConstUtil.strFileDir plus "/temp", named "screenshot", the current milliseconds and ".png".
	 * The context field is replaced with incontext.
	 */
	public void shareToQzone(final Activity activity, Context incontext,final String summary, String path,
			String title) {
		Bundle params = new Bundle();
		context = incontext;
		if (mTencent == null) {
			mTencent = Tencent.createInstance(ConstUtil.qqAppid, incontext);
		}

		Log.e("login", "shareToQzone");
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", path);
		String s = Environment.getExternalStorageDirectory() + "/picture";
		String strSharePicDir = ConstUtil.strFileDir + "/temp";
		//截屏返回的地址
		String strScreenShotPath = strSharePicDir + "/screenshot"
				+System.currentTimeMillis() + ".png";
		// The same path passed to ScreenShot.shoot becomes the only image entry.
		ScreenShot.shoot(activity, strScreenShotPath);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(strScreenShotPath);
		params.putStringArrayList("imageUrl", imageUrls);
		doShareToQzone(activity, params);

	}

	/**
	 * Sends the Qzone request on a new thread; the listener only logs the result.
	 */
	private void doShareToQzone(final Activity activity, final Bundle params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// QZone分享

				Log.e("login", "qzone");
				mTencent.shareToQzone(activity, params, new IUiListener() {

					@Override
					public void onCancel() {
						Log.e("login", "cancel");
					}

					// 成功的时候会回调返回分享的信息
					@Override
					public void onComplete(Object response) {
						Log.e("login", "success");

					}

					@Override
					public void onError(UiError e) {
						Log.e("login", "onError" + e.errorCode);
					}
				});
			}
		}).start();

	}
}
