package com.valbeno.activity;

import com.valbeno.R;
import com.valbeno.fragment.TopicsListFragment;

/**
 * Lists the forum topics of one category, all or followed.
 */
public class TopicsListActivity extends FragmentHostActivity {

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText(getIntent().getStringExtra("cat_name"));

        // Without "cat_id" the fragment gets 0. "cat_name" only sets the title.
        replaceFragment(R.id.content_layout, TopicsListFragment.newInstance(getIntent().getIntExtra("cat_id", 0)));
    }
}
