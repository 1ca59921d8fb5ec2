package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.api.app.model.Images;
import com.valbeno.app.BSApplication;
import com.valbeno.fragment.ImagesFragment;

/**
 * Full-screen pager over the images put in the messager under "images", opening at their index.
 */
public class ImagesActivity extends FragmentHostActivity {

    private Images mImages;

    @Override
    public void initData() {
        super.initData();
        // get does not remove the entry, so the "images" entry must be put before this screen
        // starts.
        mImages = (Images) BSApplication.getInstance().getMessager().get("images");
    }

    @Override
    public void initView() {
        super.initView();
        // Title from the "title" extra. A missing extra leaves the title empty.
        mTitleText.setText(getIntent().getStringExtra("title"));

        replaceFragment(R.id.content_layout, ImagesFragment.newInstance(mImages.images, mImages.index));
    }
}
