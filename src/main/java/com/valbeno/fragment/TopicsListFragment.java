/*
 * Shows a pager of ad images with a circle indicator above two child topic lists for one category,
 * switched by two tabs. The category id travels in the arguments from newInstance and is read in
 * onAttach. onCreateView builds the ad response handler, and onViewCreated then wires the views
 * and sends the ad-list request, whose success parses the JSON and refills the image adapter. Both
 * tab layouts share this fragment as click listener, and itemClick keeps the tab highlight and the
 * shown child list in step.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.library.utils.GsonUtils;
import com.common.library.widget.MyViewPager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AdRequest;
import com.valbeno.api.app.response.AdListResponse;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import me.tabak.fragmentswitcher.FragmentArrayPagerAdapter;
import me.tabak.fragmentswitcher.FragmentSwitcher;

public class TopicsListFragment extends BSFragment implements View.OnClickListener{    

	private int mCatId;
	
	private MyViewPager mViewPager;
	
	private ImagePagerAdapter mImageAdapter;
	
    private AdRequest mImagesRequest=new AdRequest();

    private AsyncHttpResponseHandler mImagesResponseHandler;
    
    private FragmentSwitcher mFragmentSwitcher;

    private FragmentArrayPagerAdapter mFragmentAdapter;

    final private List<Fragment> mFragments = new ArrayList<Fragment>();

    final private ViewGroup []mStateLayouts = new ViewGroup [2];
    final private TextView []mStateTitles=new TextView[2];
    final private View [] mStateLines=new View[2];
    
	/**
	 * @return a new instance of Fragment
	 */
	public static TopicsListFragment newInstance(int cat_id) {
		TopicsListFragment instance = new TopicsListFragment();
		Bundle args = new Bundle();
		args.putInt("cat_id", cat_id);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		// Read before super.onAttach; this relies on newInstance having set the arguments with a
		// "cat_id" entry.
		mCatId = getArguments().getInt("cat_id");
		super.onAttach(activity);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The handler must exist before onViewCreated calls update(), which passes it to the
        // request; it is rebuilt each time a view is created.
        initData(mBsActivity);
        return inflater.inflate(R.layout.fragment_topics_list, container, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        initView(view);
        update();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.state0_layout:
			itemClick(0);
			break;
		case R.id.state1_layout:
			itemClick(1);
			break;
		}
	}
	
	private void itemClick(int index) {
		int color=Color.parseColor("#343434");
		int colorSelect=Color.parseColor("#0099da");
		mStateLines[0].setVisibility(index==0 ? View.VISIBLE :View.GONE);
        mStateLines[1].setVisibility(1==index ? View.VISIBLE : View.GONE);
    
        mStateTitles[0].setTextColor(index==0?colorSelect:color);
        mStateTitles[1].setTextColor(1==index?colorSelect:color);
        
        mFragmentSwitcher.setCurrentItem(index);
	}

	private void initView(View view) {
        mViewPager = (MyViewPager) view.findViewById(R.id.images_pager);
        mImageAdapter=new ImagePagerAdapter(mBsActivity);
        mViewPager.setAdapter(mImageAdapter);
        CirclePageIndicator indicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);

        // Index 0 is the list built with false and index 1 the list built with true; the order
        // must match state0 and state1 in itemClick. A rebuilt view starts the list again.
        mFragments.clear();
        mFragments.add(TopicListFragment.newInstance(mCatId,false));
        mFragments.add(TopicListFragment.newInstance(mCatId,true));
        
        mFragmentSwitcher = (FragmentSwitcher) view.findViewById(R.id.switcher_layout);
        // Passes 2, the number of child lists.
        mFragmentSwitcher.setOffscreenPageLimit(2);
        // The child fragment manager makes the two lists children of this fragment rather than of
        // the activity.
        mFragmentAdapter = new FragmentArrayPagerAdapter(getChildFragmentManager());
        mFragmentSwitcher.setAdapter(mFragmentAdapter);
        mFragmentAdapter.addAll(mFragments);
        
        mStateLayouts[0] = (ViewGroup) view.findViewById(R.id.state0_layout);
        mStateLayouts[0].setOnClickListener(this);
        mStateLayouts[1] = (ViewGroup) view.findViewById(R.id.state1_layout);
        mStateLayouts[1].setOnClickListener(this);

        mStateTitles[0]=(TextView) view.findViewById(R.id.state0_text);
        mStateTitles[1]=(TextView) view.findViewById(R.id.state1_text);
        
        mStateLines[0] = view.findViewById(R.id.state0_line);
        mStateLines[1] = view.findViewById(R.id.state1_line);

        // performClick goes through onClick to itemClick(0), so the first tab starts selected; it
        // must run after the three arrays are filled, since itemClick reads all of them.
        mStateLayouts[0].performClick();
	}
	
    public void initData(Activity activity) {
                mImagesResponseHandler=new BaseResponseHandler(mBsActivity) {
                    @Override
                    public void onSuccess(String json) {
                        // Parses the raw JSON into an AdListResponse before handing it to update.
                        AdListResponse response= GsonUtils.fromJson(json, AdListResponse.class);
                        update(response);
                    }
                };
    }

    public void update() {
    	// The reply goes to mImagesResponseHandler, so initData must have run first.
    	mImagesRequest.adList(22,mImagesResponseHandler);
	}
	
    /**
     * Replaces the adapter's list and notifies it, so the pager and its indicator redraw with the
     * new images.
     */
    private void update(AdListResponse response) {
        mImageAdapter.setAdList(response.list);
        mImageAdapter.notifyDataSetChanged();
	}
}
