package com.valbeno.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.library.utils.DisplayUtils;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ListUtils;
import com.common.library.utils.ToastUtils;
import com.dmitriy.tarasov.android.intents.IntentUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valbeno.R;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AdRequest;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.GuideRequest;
import com.valbeno.api.app.model.Ad;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.model.Media;
import com.valbeno.api.app.response.AdInfoResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.dialog.SelectDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * 代言商品
 */
public class GoodsApplyActivity extends BSActivity implements View.OnClickListener {

	protected static final String TAG = GoodsApplyActivity.class.getSimpleName();

	/**
	 * onActivityResult compares the returned request code with these to tell which picker or
	 * camera result has arrived.
	 */
	private static final int TAKE_IMAGE_REQUEST_CODE = 1000;
	private static final int PICK_IMAGE_REQUEST_CODE = 1001;
	private static final int PICK_AUDIO_REQUEST_CODE = 1002;
	private static final int PICK_VIDEO_REQUEST_CODE = 1003;

	private TextView mAdText;
	private TextView mInfoText;
	private TextView mStateText;
	private TextView mOrderedText;

	private ImageView mImage;
	private TextView mText;
	private TextView mPriceText;
	private TextView mAmountText;

	private TextView mTranslateLabel;
	private TextView mTranslateText;
	private TextView mPayText;

	private EditText mEdit;

	private ImageView mAddPhotoButton;
	private ImageView mAddVideoButton;
	private ImageView mAddSoundButton;

	private TextView mTipText;

	private FlowLayout mFlowLayout;

	private AdRequest mAdRequest = new AdRequest();
	private GuideRequest mApplyRequest = new GuideRequest();
	private GuideRequest mUploadRequest = new GuideRequest();

	private AsyncHttpResponseHandler mAdResponseHandler;
	private AsyncHttpResponseHandler mApplyResponseHandler;
	private AsyncHttpResponseHandler mUploadResponseHandler;

	/**
	 * Read once in initData; its goods_id keys both the apply request and every media upload, and
	 * initView reads its fields, so it must be set before initView runs.
	 */
	private Goods mGoods;

	/**
	 * Set before the camera is launched and read back when the capture result arrives, so it is kept
	 * in the saved state in case the screen is recreated meanwhile.
	 */
	private String mTakePicturePath;
	private List<String> mFiles = new ArrayList<String>();

	/**
	 * A non-empty path makes the upload stage send this audio clip and lowers the photo cap from 5
	 * to 4.
	 */
	private String mAudioPath;
	/**
	 * When non-empty, the upload stage sends only this video and none of the photos or audio.
	 */
	private String mVideoPath;

	/**
	 * Set to the number of uploads about to be sent, then counted down by each upload answer until
	 * it reaches zero.
	 */
	private int mUploadNumber;

	/**
	 * Blocks a second apply request while one is pending; it is cleared when the apply is refused or
	 * once every upload has answered.
	 */
	private boolean mUploading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_apply);
		// Restores the capture path if the screen was recreated while the camera was open.
		if (savedInstanceState != null) {
			mTakePicturePath = savedInstanceState.getString("take_picture_path");
		}

		initData();
		initView();

		// Loads the ad text; the answer arrives in update(AdInfoResponse).
		update();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("take_picture_path", mTakePicturePath);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored, so nothing is added.
		if (resultCode == RESULT_OK) {
			if (requestCode == TAKE_IMAGE_REQUEST_CODE) {
				// Relies on the camera having written the photo to the path chosen before launch.
				mFiles.add(mTakePicturePath);
				updatePhoto();
			} else if (requestCode == PICK_IMAGE_REQUEST_CODE) {
				String path = null;
				try {
					// Looks up the DATA column to turn the picked content URI into a file path.
					// Any exception, such as null data or an empty cursor, is logged and leaves
					// path null, so nothing is added.
					String[] proj = { MediaStore.Images.Media.DATA };
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					int index = cursor.getColumnIndex(proj[0]);
					cursor.moveToFirst();
					path = cursor.getString(index);
					cursor.close();
				} catch (Exception e) {
					Log.e(TAG, "pickImage", e);
				}
				if (path != null) {
					mFiles.add(path);
					updatePhoto();
				}
			} else if (requestCode == PICK_AUDIO_REQUEST_CODE) {
				String path = null;
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					int index = cursor.getColumnIndex(proj[0]);
					cursor.moveToFirst();
					path = cursor.getString(index);
					cursor.close();
				} catch (Exception e) {
					Log.e(TAG, "pickAudio", e);
				}
				// Choosing audio turns off the video picker and adds an audio placeholder to the
				// thumbnail grid.
				if (path != null) {
					mAudioPath = path;
					mAddVideoButton.setImageResource(R.drawable.bs_vdio_add_normal);
					mAddVideoButton.setTag(false);
					mFiles.add("drawable://" + R.drawable.bs_media_audio);
					updatePhoto();
				}
			} else if (requestCode == PICK_VIDEO_REQUEST_CODE) {
				String path = null;
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					int index = cursor.getColumnIndex(proj[0]);
					cursor.moveToFirst();
					path = cursor.getString(index);
					cursor.close();
				} catch (Exception e) {
					Log.e(TAG, "pickVideo", e);
				}
				// Choosing a video turns off both the photo and sound pickers, so the video is the
				// only media.
				if (path != null) {
					mAddPhotoButton.setImageResource(R.drawable.bs_vdio_add_normal);
					mAddPhotoButton.setTag(false);
					mAddSoundButton.setImageResource(R.drawable.bs_vdio_add_normal);
					mAddSoundButton.setTag(false);
					mVideoPath = path;
					mFiles.add("drawable://" + R.drawable.bs_media_video);
					updatePhoto();
				}
			}
		}
	}

	@Override
	public void initData() {
		super.initData();

		mGoods = (Goods) BSApplication.getInstance().getMessager().get("goods");

		mAdResponseHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String content) {
				AdInfoResponse response = GsonUtils.fromJson(content, AdInfoResponse.class);
				update(response);
			}
		};

		mApplyResponseHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String content) {
				BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
				// Status 0 means the apply was accepted, so the uploads begin; any other status
				// ends the pending state and shows the server's message.
				if (response.status == 0) {
					int goods_id = mGoods.goods_id;

					// With audio the photo cap is 4, so audio plus photos never exceed 5 uploads.
					// Example: 7 photos and an audio clip give 4 photos + 1 audio = 5 uploads.
					final int updateNumber = TextUtils.isEmpty(mAudioPath) ? 5 : 4;

					int size = ListUtils.getSize(mFiles);
					List<File> list = new ArrayList<File>();
					for (int i = 0; i < size; i++) {
						String image = mFiles.get(i);
						// Placeholders are not files, so they are left out of the upload list.
						if (!image.startsWith("drawable://")) {
							list.add(new File(mFiles.get(i)));
						}
					}
					size = ListUtils.getSize(list);
					// Clamps the photo count to the cap; extra photos are not uploaded.
					size = size < updateNumber ? size : updateNumber;
					mUploadNumber = 0;
					// Counts the uploads that will be sent while checking each file against
					// 5,000,000 bytes. Any oversized file returns before any upload is sent.
					// Example: audio and 2 photos, all under the limit, give mUploadNumber 3.
					if (TextUtils.isEmpty(mVideoPath)) {
						if (!TextUtils.isEmpty(mAudioPath)) {
							File audio = new File(mAudioPath);
							long audioSize = audio.length();
							if (audioSize > 5000000L) {
								// 大于5M 不进行操作
								ToastUtils.showToast(GoodsApplyActivity.this, "无法上传，请选择小于5MB的文件！");
								return;
							} else {
								mUploadNumber++;
							}
						}
						for (int i = 0; i < size; i++) {
							File file = list.get(i);
							long fileSize = file.length();
							if (fileSize > 5000000L) {
								// 大于5M 不进行操作
								ToastUtils.showToast(GoodsApplyActivity.this, "无法上传，请选择小于5MB的文件！");
								return;
							} else {
								mUploadNumber++;
							}
						}
					} else {
						File video = new File(mVideoPath);
						long videoSize = video.length();
						if (videoSize > 5000000L) {
							// 大于5M 不进行操作
							ToastUtils.showToast(GoodsApplyActivity.this, "无法上传，请选择小于5MB的文件！");
							return;
						} else {
							mUploadNumber++;
						}
					}
					// A video is sent alone with media type 2 and the method returns; otherwise
					// the audio goes as type 3 and the photos as Media.IMAGE.
					if (!TextUtils.isEmpty(mVideoPath)) {
						mUploadRequest.guideAddGoodsMedia(goods_id, 2, new File(mVideoPath), mUploadResponseHandler);
						return;
					} else {
						if (!TextUtils.isEmpty(mAudioPath)) {
							mUploadRequest.guideAddGoodsMedia(goods_id, 3, new File(mAudioPath), mUploadResponseHandler);
						}
					}
					for (int i = 0; i < size; i++) {
						mUploadRequest.guideAddGoodsMedia(goods_id, Media.IMAGE, list.get(i), mUploadResponseHandler);
					}
				} else {
					mUploading = false;
					ToastUtils.showToast(GoodsApplyActivity.this, response.message);
				}
			}
		};

		mUploadResponseHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String content) {
				BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
				// Every answer counts down, a refused upload's too (its message is shown), so the
				// screen closes once all uploads have answered.
				mUploadNumber--;
				ToastUtils.showToast(GoodsApplyActivity.this, response.message);
				if (mUploadNumber == 0) {
					mUploading = false;
					finish();
				}
			}
		};
	}

	@Override
	public void initView() {
		super.initView();

		mTitleText.setText("代言商品");
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.more_button).setOnClickListener(this);
		findViewById(R.id.goods_apply).setOnClickListener(this);

		// The ad text goes into the title view inside the tip1 include.
		mAdText = (TextView) findViewById(R.id.tip1).findViewById(R.id.title);

		mInfoText = (TextView) findViewById(R.id.state_label);
		mInfoText.setText("商品信息");
		mStateText = (TextView) findViewById(R.id.state_text);
		mStateText.setText("");
		mOrderedText = (TextView) findViewById(R.id.ordered);
		mOrderedText.setText("");

		mImage = (ImageView) findViewById(R.id.image);

		mText = (TextView) findViewById(R.id.text);

		mPriceText = (TextView) findViewById(R.id.price);
		mAmountText = (TextView) findViewById(R.id.amount);
		mAmountText.setText("");

		mTranslateLabel = (TextView) findViewById(R.id.translate_label);
		mTranslateLabel.setText("销售现状：");
		mTranslateText = (TextView) findViewById(R.id.translate_text);
		mPayText = (TextView) findViewById(R.id.pay_label);
		mPayText.setText("");

		mEdit = (EditText) findViewById(R.id.edit);
		mEdit.setHint("此处写下您对代言商品的感言");

		mAddPhotoButton = (ImageView) findViewById(R.id.photo_add);
		mAddVideoButton = (ImageView) findViewById(R.id.vdio_add);
		mAddSoundButton = (ImageView) findViewById(R.id.sound_add);
		mAddPhotoButton.setOnClickListener(this);
		mAddVideoButton.setOnClickListener(this);
		mAddSoundButton.setOnClickListener(this);
		// True means the picker is enabled. onClick casts these tags to Boolean, so they must be
		// set before the first click.
		mAddPhotoButton.setTag(true);
		mAddSoundButton.setTag(true);
		mAddVideoButton.setTag(true);

		mTipText = (TextView) findViewById(R.id.tip2).findViewById(R.id.title);
		mTipText.setText("请选择上传类型，添加视频无法与添加声音同时显示");

		mFlowLayout = (FlowLayout) findViewById(R.id.flowlayout);

		// Fills the goods header from mGoods, so initData must have run first, as onCreate
		// ensures.
		displayImage(AppRequest.getImage(mGoods.goods_img), mImage);
		mText.setText(mGoods.goods_name);
		mPriceText.setText(mGoods.shop_price);
		// monthly_sales is formatted with %d, so it has to be an integer type.
		mTranslateText.setText(String.format("共售出%1$d件", mGoods.monthly_sales));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;

		case R.id.goods_apply:
			// An empty selection is refused before any request is made.
			int size = ListUtils.getSize(mFiles);
			if (size == 0) {
				ToastUtils.showToast(this, "请选择您要上传的图片或视频");
				return;
			}
			// 判断文件大小 不超过5M
			final int updateNumber = TextUtils.isEmpty(mAudioPath) ? 5 : 4;

			List<File> list = new ArrayList<File>();
			for (int i = 0; i < size; i++) {
				String image = mFiles.get(i);
				if (!image.startsWith("drawable://")) {
					list.add(new File(mFiles.get(i)));
				}
			}
			size = ListUtils.getSize(list);
			size = size < updateNumber ? size : updateNumber;
			if (TextUtils.isEmpty(mVideoPath)) {
				if (!TextUtils.isEmpty(mAudioPath)) {
					File audio = new File(mAudioPath);
					long audioSize = audio.length();
					if (audioSize > 5000000L) {
						// 大于5M 不进行操作
						ToastUtils.showToast(GoodsApplyActivity.this, "无法上传，请选择小于5MB的文件！");
						return;
					}
				}
				for (int i = 0; i < size; i++) {
					File file = list.get(i);
					long fileSize = file.length();
					if (fileSize > 5000000L) {
						// 大于5M 不进行操作
						ToastUtils.showToast(GoodsApplyActivity.this, "无法上传，请选择小于5MB的文件！");
						return;
					}
				}
			} else {
				File video = new File(mVideoPath);
				long videoSize = video.length();
				if (videoSize > 5000000L) {
					// 大于5M 不进行操作
					ToastUtils.showToast(GoodsApplyActivity.this, "无法上传，请选择小于5MB的文件！");
					return;
				}
			}
			// Ignores extra taps while an apply is pending, so the request goes out only once.
			if (!mUploading) {
				mUploading = true;
				String gnote = mEdit.getText().toString();
				mApplyRequest.guideGoodsApply(mGoods.goods_id, gnote, mApplyResponseHandler);
			}
			break;

		case R.id.photo_add:
			boolean photoEnable = (Boolean) v.getTag();
			if (photoEnable) {
				// The part after each colon matches the tags "take" and "pick" checked in the
				// R.id.button case below.
				String buttons[] = { "拍照:take", "从相册中选择:pick" };
				showSelectDialog(buttons);
			}
			break;

		case R.id.sound_add:
			boolean audioEnable = (Boolean) v.getTag();
			if (audioEnable) {
				startActivityForResult(pickExternalAudio(), PICK_AUDIO_REQUEST_CODE);
			}
			break;

		case R.id.vdio_add:
			boolean videoEnable = (Boolean) v.getTag();
			if (videoEnable) {
				startActivityForResult(pickExternalVideo(), PICK_VIDEO_REQUEST_CODE);
			}
			break;

		// Clicks from the select dialog arrive here, because showSelectDialog registers this
		// listener.
		case R.id.button:
			String tag = (String) v.getTag();
			if (tag.equals("take")) {
				File directory = ImageLoader.getInstance().getDiskCache().getDirectory();
				// Names the capture file after the current time, stored in the image loader's disk
				// cache directory.
				mTakePicturePath = new StringBuilder(directory.getAbsolutePath()).append(File.separator)
						.append(System.currentTimeMillis()).append(".jpg").toString();
				// The camera writes to mTakePicturePath, and the result comes back as
				// TAKE_IMAGE_REQUEST_CODE.
				startActivityForResult(IntentUtils.photoCapture(mTakePicturePath), TAKE_IMAGE_REQUEST_CODE);
			} else if (tag.equals("pick")) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST_CODE);
			}
			break;
		}
	}

	private Intent pickExternalAudio() {
		return new Intent(android.content.Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
	}

	private Intent pickExternalVideo() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("video/*"); // 选择视频
		return intent;
	}

	private void update() {
		// Sends the ad request with the fixed argument 72; the parsed answer is passed to
		// update(AdInfoResponse).
		mAdRequest.adInfo(72, mAdResponseHandler);
	}

	private void update(AdInfoResponse response) {
		Ad ad = response.ad_info;
		// ad_code is HTML, so it is rendered rather than shown as raw text.
		mAdText.setText(Html.fromHtml(ad.ad_code));
	}

	private void updatePhoto() {
		int count = mFiles.size();
		if (count > 0) {
			int width = DisplayUtils.dpToPxInt(this, 90);
			int height = width;
			int margin = DisplayUtils.dpToPxInt(this, 10);
			mFlowLayout.setVisibility(View.VISIBLE);
			mFlowLayout.removeAllViews();
			for (int i = 0; i < count; i++) {
				String path = mFiles.get(i);
				ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.merg_image, null);
				FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(width, height);
				params.setMargins(margin, margin, 0, 0);
				imageView.setLayoutParams(params);
				if (path.startsWith("drawable://")) {
					displayImage(path, imageView);
				} else {
					displayImage("file://" + path, imageView);
				}
				mFlowLayout.addView(imageView, i);
			}
			mAddVideoButton.setImageResource(R.drawable.bs_vdio_add_normal);
			mAddVideoButton.setTag(false);
		} else {
			// With no entries the grid is hidden.
			mFlowLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog reports its button clicks back to onClick, where they arrive under R.id.button.
	 */
	private void showSelectDialog(String[] buttons) {
		SelectDialogFragment dialog = (SelectDialogFragment) SelectDialogFragment.newInstance(buttons);
		dialog.setOnClickListener(this);
		dialog.show(getSupportFragmentManager(), "select");
	}
}
