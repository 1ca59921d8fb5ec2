package com.valbeno.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.library.utils.GsonUtils;
import com.common.library.utils.ToastUtils;
import com.dmitriy.tarasov.android.intents.IntentUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valbeno.R;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.UserInfo;
import com.valbeno.api.app.response.UserLoginResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.dialog.SelectDialogFragment;

import java.io.File;
import java.util.HashMap;

public class UserActivity extends BSActivity implements View.OnClickListener {

	protected static final String TAG = RegisterActivity.class.getSimpleName();
	private static final int TAKE_IMAGE_REQUEST_CODE = 1000;
	private static final int PICK_IMAGE_REQUEST_CODE = 1001;
	private EditText mEMailEdit;
	private ImageView mPortraitView;
	private TextView mMaleButton;
	private TextView mFemaleButton;
	private int mSex;
	private AsyncHttpResponseHandler mUpdateResponseHandler;
	private AsyncHttpResponseHandler mFaceResponseHandler;
	private final UserRequest mUserRequest = new UserRequest();
	private final UserRequest mFaceRequest = new UserRequest();
	private String mTakePicturePath;
	private String email = null;
	private String mobile_phone = null;
	private EditText mPhoneEdit;
	private EditText mNickNameEdit;
	private EditText mHeightEdit;
	private EditText mWeightEdit;
	private EditText mCityEdit;
	private EditText mFavoriteEdit;
	private EditText mSchoolEdit;
	private EditText mWeiXinEdit;
	private EditText mQQEdtit;
	private EditText mMarriedEdit;
	private EditText mSexEdit;
	private EditText mSizeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		if (savedInstanceState != null) {
			mTakePicturePath = savedInstanceState.getString("take_picture_path");
		}
		initData();
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("take_picture_path", mTakePicturePath);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TAKE_IMAGE_REQUEST_CODE) {
				updatePhoto();
			} else if (requestCode == PICK_IMAGE_REQUEST_CODE) {
				String picturePath = null;
				try {
					String[] projection = { MediaStore.Images.Media.DATA };
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, projection,
							null, null, null);
					int index_column = cursor.getColumnIndex(projection[0]);
					cursor.moveToFirst();
					picturePath = cursor.getString(index_column);
					cursor.close();
				} catch (Exception e) {
					Log.e(TAG, "pickImage", e);
				}
				if (picturePath != null) {
					mTakePicturePath = picturePath;
					updatePhoto();
				}
			}
		}
	}

	@Override
	public void initData() {
		super.initData();
		mUpdateResponseHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String content) {
				UserLoginResponse userLoginResponse = GsonUtils.fromJson(
						content, UserLoginResponse.class);
				if (userLoginResponse.status == 0) {
					BSApplication.getInstance().putUserInfo(
							userLoginResponse.user_info);
					ToastUtils.showToast(UserActivity.this,
							userLoginResponse.message);
					if (!TextUtils.isEmpty(mTakePicturePath)) {
						mFaceRequest.userUploadFace(new File(mTakePicturePath),
								mFaceResponseHandler);
						// 提交照片
					} else {
						finish();
					}
				} else {
					ToastUtils.showToast(UserActivity.this,
							userLoginResponse.message);
				}
			}
		};
		mFaceResponseHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String content) {
				finish();
			}
		};
	}

	@Override
	public void initView() {
		super.initView();
		mTitleText.setText("个人信息");
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.more_button).setOnClickListener(this);
		mPortraitView = (ImageView) findViewById(R.id.user_image);
		mPortraitView.setOnClickListener(this);
		mMaleButton = (TextView) findViewById(R.id.male_button);
		mFemaleButton = (TextView) findViewById(R.id.female_button);
		mEMailEdit = (EditText) findViewById(R.id.email);
		mPhoneEdit = (EditText) findViewById(R.id.mobile_phone);
		mEMailEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mPhoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		mNickNameEdit = (EditText) findViewById(R.id.nick_name);
		mHeightEdit = (EditText) findViewById(R.id.height);
		mWeightEdit = (EditText) findViewById(R.id.weight);
		mCityEdit = (EditText) findViewById(R.id.city);
		mFavoriteEdit = (EditText) findViewById(R.id.favorite);
		mSchoolEdit = (EditText) findViewById(R.id.school);
		mWeiXinEdit = (EditText) findViewById(R.id.weixin);
		mQQEdtit = (EditText) findViewById(R.id.qq);
		mMarriedEdit = (EditText) findViewById(R.id.married);
		mSexEdit = (EditText) findViewById(R.id.sex_favorite);
		mSizeEdit = (EditText) findViewById(R.id.size);

		TextView button = (TextView) findViewById(R.id.title);
		button.setText("修改完成");
		button.setOnClickListener(this);

		mMaleButton.setBackgroundResource(R.drawable.bs_choose_bg);
		mMaleButton.setOnClickListener(this);
		mMaleButton.setTextColor(Color.parseColor("#ffffff"));
		mFemaleButton.setBackgroundResource(R.drawable.bs_no_choose_bg);
		mFemaleButton.setTextColor(Color.parseColor("#cecece"));
		mFemaleButton.setOnClickListener(this);

		UserInfo userInfo = BSApplication.getInstance().mUserInfo;
		displayImage(AppRequest.getUserThum(userInfo.user_id), mPortraitView,
				mRoundOptions);

		mEMailEdit.setText(userInfo.email);
		mPhoneEdit.setText(userInfo.mobile_phone);
		String msn = userInfo.msn;
		if (!TextUtils.isEmpty(msn)) {
			String[] fields = msn.split(",");
			int length = fields == null ? 0 : fields.length;
			HashMap<String, String> fieldMap = new HashMap<String, String>();
			for (int i = 0; i < length; i++) {
				String[] field = fields[i].split(":");
				if (field.length == 2) {
					fieldMap.put(field[0], field[1]);
				}
			}

			mNickNameEdit.setText(fieldMap.get("nick_name"));
			mHeightEdit.setText(fieldMap.get("height"));
			mWeightEdit.setText(fieldMap.get("weight"));
			mCityEdit.setText(fieldMap.get("city"));
			mFavoriteEdit.setText(fieldMap.get("favorite"));
			mSchoolEdit.setText(fieldMap.get("school"));
			mWeiXinEdit.setText(fieldMap.get("weixin"));
			mQQEdtit.setText(fieldMap.get("qq"));
			mMarriedEdit.setText(fieldMap.get("married"));
			mSizeEdit.setText(fieldMap.get("size"));
			mSexEdit.setText(fieldMap.get("sex_favorite"));

		}
		if (userInfo.sex == 1) {
			mMaleButton.performClick();
		} else if (userInfo.sex == 2) {
			mFemaleButton.performClick();
		}
	}

	private String getPasswdQuestion(int position) {
		String passwordQuestion = null;
		switch (position) {
		case 1:
			passwordQuestion = "friend_birthday";
			break;
		case 2:
			passwordQuestion = "old_address";
			break;
		case 3:
			passwordQuestion = "motto";
			break;
		case 4:
			passwordQuestion = "favorite_movie";
			break;
		case 5:
			passwordQuestion = "favorite_song";
			break;
		case 6:
			passwordQuestion = "favorite_food";
			break;
		case 7:
			passwordQuestion = "interest";
			break;
		case 8:
			passwordQuestion = "favorite_novel";
			break;
		case 9:
			passwordQuestion = "favorite_equipe";
			break;
		}
		return passwordQuestion;
	}

	private String filtration(String line) {
		return line == null ? null : line.trim().replace(":", "\u0007")
				.replace(",", "\u0008");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;
		case R.id.title:
			email = mEMailEdit.getText().toString();
			email = filtration(email);
			mobile_phone = mPhoneEdit.getText().toString();
			mobile_phone = filtration(mobile_phone);
			String nick_name = mNickNameEdit.getText().toString();
			nick_name = filtration(nick_name);
			String height = mHeightEdit.getText().toString();
			height = filtration(height);
			String weight = mWeightEdit.getText().toString();
			weight = filtration(weight);
			String city = mCityEdit.getText().toString();
			city = filtration(city);
			String favorite = mFavoriteEdit.getText().toString();
			favorite = filtration(favorite);
			String school = mSchoolEdit.getText().toString();
			school = filtration(school);
			String weixin = mWeiXinEdit.getText().toString();
			weixin = filtration(weixin);
			String qq = mQQEdtit.getText().toString();
			qq = filtration(qq);
			String married = mMarriedEdit.getText().toString();
			married = filtration(married);
			String sex_favorite = mSexEdit.getText().toString();
			sex_favorite = filtration(sex_favorite);

			StringBuffer sb = new StringBuffer();

			sb.append("nick_name").append(":").append(nick_name).append(",");
			sb.append("height").append(":").append(height).append(",");
			sb.append("weight").append(":").append(weight).append(",");
			sb.append("city").append(":").append(city).append(",");
			sb.append("favorite").append(":").append(favorite).append(",");
			sb.append("school").append(":").append(school).append(",");
			sb.append("weixin").append(":").append(weixin).append(",");
			sb.append("qq").append(":").append(qq).append(",");
			sb.append("married").append(":").append(married).append(",");
			sb.append("sex_favorite").append(":").append(sex_favorite)
					.append(",");
			sb.append("size").append(":")
					.append(filtration(mSizeEdit.getText().toString()));

			String msn = sb.toString();

			mUserRequest.userUpdate(email, mobile_phone, mSex, msn,
					mUpdateResponseHandler);
			break;
		case R.id.user_image:
			String[] datas = { "拍照:take", "从相册中选择:pick" };
			showSelectDialog(datas);
			break;

		case R.id.male_button:
			mSex = 1;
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
		case R.id.button:
			String tag = (String) v.getTag();
			if (tag.equals("take")) {
				File cache = ImageLoader.getInstance().getDiskCache()
						.getDirectory();
				mTakePicturePath = new StringBuilder()
						.append(cache.getAbsolutePath())
						.append(File.separator)
						.append(System.currentTimeMillis())
						.append(".jpg").toString();
				startActivityForResult(
						IntentUtils.photoCapture(mTakePicturePath),
						TAKE_IMAGE_REQUEST_CODE);
			} else if (tag.equals("pick")) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
						PICK_IMAGE_REQUEST_CODE);
			}
			break;

		default:
			break;
		}
	}

	private void showSelectDialog(String[] datas) {
		SelectDialogFragment dialog = (SelectDialogFragment) SelectDialogFragment.newInstance(datas);
		dialog.setOnClickListener(this);
		dialog.show(getSupportFragmentManager(), "select");
	}

	private void updatePhoto() {
		displayImage("file://" + mTakePicturePath, mPortraitView, mRoundOptions);
	}
}
