package com.valbeno.activity;

import android.os.Bundle;
import android.view.View;

import com.valbeno.R;
import com.valbeno.api.app.model.Images;
import com.valbeno.app.BSApplication;
import com.valbeno.fragment.ImagesFragment;

/**
 * Full-screen pager over the images put in the messager under "images", opening at their index.
 */
public class ImagesActivity extends BSActivity implements View.OnClickListener {

    protected static final String TAG = ImagesActivity.class.getSimpleName();

    private Images mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();
        mImages = (Images) BSApplication.getInstance().getMessager().get("images");
    }

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText(getIntent().getStringExtra("title"));

        findViewById(R.id.back_button).setOnClickListener(this);

        replaceFragment(R.id.content_layout, ImagesFragment.newInstance(mImages.images, mImages.index));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:
            onBackPressed();
            break;
        }
    }

}
