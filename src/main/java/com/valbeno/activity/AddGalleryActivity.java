/*
 * Lets the user create a photo album: it collects image paths from the camera or the media store,
 * shows them as thumbnails, and on submit first sends the title, content and public flag. Only
 * after the server accepts that request does it upload up to five of the photos to the returned
 * gallery id. The click handler and the two response handlers share mFiles, mUploadNumber (uploads
 * still waiting for an answer) and mUploading (blocks a second submit). When every upload has
 * answered, or none was needed, it posts an ActionEvent "gallery" on EventBus and closes the
 * screen.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.valbeno.api.app.GalleryRequest;
import com.valbeno.api.app.response.UpdateResponse;
import com.valbeno.dialog.SelectDialogFragment;
import com.valbeno.event.ActionEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class AddGalleryActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = AddGalleryActivity.class.getSimpleName();

    /**
     * The two request codes tell onActivityResult whether a result comes from the camera or from
     * the picker.
     */
    private static final int TAKE_IMAGE_REQUEST_CODE = 1000;

    private static final int PICK_IMAGE_REQUEST_CODE = 1001;

    private EditText mTitleEdit;

    private EditText mContentEdit;

    private ImageView mSwitcher;

    private FlowLayout mFlowLayout;

    /**
     * Path handed to the camera for the new photo; it is kept in the saved state so it survives
     * the activity being recreated while the camera is open.
     */
    private String mTakePicturePath;

    /**
     * Either 0 or 1, flipped by the switcher and sent with the gallery request; 1 shows the open
     * switcher image.
     */
    private int mPublic;

    /**
     * Set to the number of photos about to be sent before any upload starts, so the count is
     * complete before the first answer can arrive.
     */
    private int mUploadNumber;

    /**
     * True from the moment a submit starts until the request is refused, the title is empty, or
     * the last upload has answered.
     */
    private boolean mUploading;

    private AsyncHttpResponseHandler mUpdateResponseHandler;

    private AsyncHttpResponseHandler mUpdatePhotoResponseHandler;

    /*
     * Request
     */
    private final GalleryRequest mGalleryRequest = new GalleryRequest();

    /**
     * Photo uploads use their own request object, separate from the one that creates the gallery.
     */
    private final GalleryRequest mPhotoRequest = new GalleryRequest();

    /**
     * Paths in the order they were added; all of them are shown, but only the first five are
     * uploaded.
     */
    private List<String> mFiles = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_gallery);
        // Restores the camera path so a photo taken before recreation is still found in
        // onActivityResult.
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
    public void initData() {
        super.initData();

        mUpdateResponseHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String content) {
                UpdateResponse response = GsonUtils.fromJson(content, UpdateResponse.class);
                // Status 0 means the gallery was created, and response.gid names the gallery that
                // the photos go to.
                if (response.status == 0) {
                    mUploadNumber = 0;
                    final int size = ListUtils.getSize(mFiles);
                    // Caps the upload at five, so seven chosen files give length 5 and two files
                    // give length 2.
                    final int length = size < 5 ? size : 5; // 最多上传5个
                    for (int i = 0; i < length; i++) {
                        // A file over 5,000,000 bytes stops everything with a toast before any
                        // upload is sent.
                        if (new File(mFiles.get(i)).length() > 5000000) {
                            ToastUtils.showToast(AddGalleryActivity.this, "无法上传，请选择小于5MB的文件！");
                            return;
                        }
                        mUploadNumber += 1;
                    }
                    if (mUploadNumber == 0) {
                        // No photos chosen: the gallery is made and there is nothing to upload.
                        mUploading = false;
                        EventBus.getDefault().post(new ActionEvent("gallery"));
                        AddGalleryActivity.this.finish();
                    }
                    // All uploads start at once; each answer arrives in
                    // mUpdatePhotoResponseHandler, which counts mUploadNumber down.
                    for (int i = 0; i < length; i++) {
                        mPhotoRequest.galleryUpdatePhoto(response.gid, new File(mFiles.get(i)),
                                mUpdatePhotoResponseHandler);
                    }
                } else {
                    // The server refused the gallery, so the submit guard is released and its
                    // message is shown.
                    mUploading = false;
                    ToastUtils.showToast(AddGalleryActivity.this, response.message);
                }
            }

        };
        mUpdatePhotoResponseHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String content) {
                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                ToastUtils.showToast(AddGalleryActivity.this, response.message);
                // Every answer counts down, a refused upload's too, so the screen closes once all
                // uploads have answered.
                mUploadNumber -= 1;
                if (mUploadNumber == 0) {
                    mUploading = false;
                    EventBus.getDefault().post(new ActionEvent("gallery"));
                    AddGalleryActivity.this.finish();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker returns no usable result and is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == TAKE_IMAGE_REQUEST_CODE) {
            // The camera has written the photo to the path chosen before it was started.
            mFiles.add(mTakePicturePath);

            updatePhoto();
        } else if (requestCode == PICK_IMAGE_REQUEST_CODE) {
            String imagePath = null;
            try {
                // The picked content URI is resolved to a file path through the media store's DATA
                // column. Any failure, such as a missing cursor, is logged and leaves imagePath
                // null, so nothing is added.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                int index = cursor.getColumnIndex(filePathColumn[0]);
                cursor.moveToFirst();
                imagePath = cursor.getString(index);
                cursor.close();
            } catch (Exception e) {
                Log.e(TAG, "pickImage", e);
            }
            if (imagePath != null) {
                mFiles.add(imagePath);

                updatePhoto();
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("图片自拍秀");

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.more_button).setVisibility(View.INVISIBLE);

        mTitleEdit = (EditText) findViewById(R.id.title_edit);
        mContentEdit = (EditText) findViewById(R.id.content_edit);

        mSwitcher = (ImageView) findViewById(R.id.switcher);
        mSwitcher.setOnClickListener(this);

        mFlowLayout = (FlowLayout) findViewById(R.id.flowlayout);

        findViewById(R.id.icon).setOnClickListener(this);

        TextView button = (TextView) findViewById(R.id.title);
        button.setText("提交");
        button.setOnClickListener(this);

        // With no files yet, updatePhoto hides the thumbnail area.
        updatePhoto();
        updateSwitcher();
    }

    @Override
    public void onClick(View v) {
        int length = 5;
        switch (v.getId()) {
        case R.id.back_button:
            onBackPressed();
            break;
        case R.id.icon:
            String[] items = new String[]{"拍照:take", "从相册中选择:pick"};
            showSelectDialog(items);
            break;
        case R.id.title:
            final int size = ListUtils.getSize(mFiles);
            length = size < 5 ? size : 5; // 最多上传5个
            // The same size check runs before the gallery request, so an oversized file stops the
            // submit before the server is contacted.
            for (int i = 0; i < length; i++) {
                if (new File(mFiles.get(i)).length() > 5000000) {
                    ToastUtils.showToast(AddGalleryActivity.this, "无法上传，请选择小于5MB的文件！");
                    return;
                }
            }
            // While a submit is in progress, further taps do nothing.
            if (!mUploading) {
                mUploading = true;
                String title = mTitleEdit.getText().toString();
                String content = mContentEdit.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    // The guard is released here because no request is sent for an empty title.
                    mUploading = false;
                    ToastUtils.showToast(this, "请输入相册的标题");
                    return;
                }

                mGalleryRequest.galleryUpdate(title, content, mPublic, mUpdateResponseHandler);
            }
            break;
        case R.id.switcher:
            if (mPublic == 0) {
                mPublic = 1;
            } else {
                mPublic = 0;
            }
            updateSwitcher();
            break;
        // Clicks from the select dialog arrive here, and the view's tag decides between the camera
        // and the gallery picker.
        case R.id.button:
            String tag = (String) v.getTag();
            if (tag.equals("take")) {
                // The photo is saved into the image cache directory, named by the current time in
                // milliseconds.
                File directory = ImageLoader.getInstance().getDiskCache().getDirectory();
                // Naming the file by the current time in milliseconds gives each capture its own
                // file name.
                mTakePicturePath = directory.getAbsolutePath() + File.separator + System.currentTimeMillis()
                        + ".jpg";
                startActivityForResult(IntentUtils.photoCapture(mTakePicturePath), TAKE_IMAGE_REQUEST_CODE);
            } else if (tag.equals("pick")) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST_CODE);
            }
            break;
        }
    }

    private void updateSwitcher() {
        mSwitcher.setImageResource(mPublic == 1 ? //
                R.drawable.bs_switcher_open : R.drawable.bs_switcher_close);
    }

    /**
     * Rebuilds every thumbnail from mFiles each time it is called. Each thumbnail is a 90dp square
     * with a 10dp top and left margin, laid out in the flow layout.
     */
    private void updatePhoto() {
        final int size = mFiles.size();
        if (size > 0) {
            final int width = DisplayUtils.dpToPxInt(this, 90);
            final int height = width;
            final int margin = DisplayUtils.dpToPxInt(this, 10);

            mFlowLayout.setVisibility(View.VISIBLE);
            mFlowLayout.removeAllViews();
            for (int i = 0; i < size; i++) {
                String path = mFiles.get(i);
                ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.merg_image, null);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(width, height);
                params.setMargins(margin, margin, 0, 0);
                imageView.setLayoutParams(params);
                displayImage("file://" + path, imageView);

                mFlowLayout.addView(imageView, i);
            }
        } else {
            mFlowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog reports its item clicks back to this activity's onClick.
     */
    private void showSelectDialog(String[] items) {
        SelectDialogFragment dialogFragment = (SelectDialogFragment) SelectDialogFragment.newInstance(items);
        dialogFragment.setOnClickListener(this);
        dialogFragment.show(getSupportFragmentManager(), "select");
    }

}
