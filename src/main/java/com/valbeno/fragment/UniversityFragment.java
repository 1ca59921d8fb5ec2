/*
 * Shows one ad image above four category tabs, each backed by a CatListFragment in a
 * FragmentSwitcher. onAttach keeps the host activity and builds the ad-info response handler;
 * onViewCreated wires the views, selects tab 0 and requests the ad, and the reply's image is
 * loaded through the activity. An edit button appears only while tab 3 is selected and opens
 * AddTopicActivity for category 53, the category that tab lists.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.library.utils.GsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.AddTopicActivity;
import com.valbeno.activity.BSActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AdRequest;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.response.AdInfoResponse;

import java.util.ArrayList;
import java.util.List;

import me.tabak.fragmentswitcher.FragmentArrayPagerAdapter;
import me.tabak.fragmentswitcher.FragmentSwitcher;

public class UniversityFragment extends BSFragment implements View.OnClickListener{
    /**
     * Set in onAttach and used by the response handler, image loading and the edit-button intent.
     */
    private BSActivity mBsActivity;

    private ImageView mAdImage;
    private ImageView mEditButton;
    
    private AdRequest mAdRequest=new AdRequest();

    private AsyncHttpResponseHandler mAdResponseHandler;
    
    private FragmentSwitcher mFragmentSwitcher;

    private FragmentArrayPagerAdapter mFragmentAdapter;

    final private List<Fragment> mFragments = new ArrayList<Fragment>();

    final private ViewGroup []mStateLayouts = new ViewGroup [4];
    final private TextView []mStateTitles=new TextView[4];
    final private View [] mStateLines=new View[4];
    
	/**
	 * @return a new instance of Fragment
	 */
	public static UniversityFragment newInstance() {
		UniversityFragment instance = new UniversityFragment();
		Bundle args = new Bundle();
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // The cast means the host activity must be a BSActivity, or attaching throws
        // ClassCastException.
        mBsActivity=(BSActivity) activity;
        // Built here so it exists before onViewCreated sends the request through update().
        mAdResponseHandler=new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String json) {
                AdInfoResponse response= GsonUtils.fromJson(json, AdInfoResponse.class);
                update(response);
            }
        };
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_university, container, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        initView(view);
        update();
	}

	private void initView(View view) {
        mAdImage = (ImageView) view.findViewById(R.id.ad_image);

        mEditButton = (ImageView) view.findViewById(R.id.edit_button);
        mEditButton.setOnClickListener(this);
        
        mFragmentSwitcher = (FragmentSwitcher) view.findViewById(R.id.switcher_layout);
        // Passes 4, the number of tab pages.
        mFragmentSwitcher.setOffscreenPageLimit(4);
        mFragmentAdapter = new FragmentArrayPagerAdapter(getChildFragmentManager());
        // The order of these ids sets tab order: tab 0 shows 22, tab 1 shows 27, tab 2 shows 26,
        // tab 3 shows 53. The edit button opens cat 53, so it belongs with tab 3. A rebuilt view
        // starts the list again.
        mFragments.clear();
        mFragments.add(CatListFragment.newInstance(22));
        mFragments.add(CatListFragment.newInstance(27));
        mFragments.add(CatListFragment.newInstance(26));
        mFragments.add(CatListFragment.newInstance(53));
        
        mFragmentAdapter.addAll(mFragments);
        mFragmentSwitcher.setAdapter(mFragmentAdapter);
        
        // Each layout index must match the fragment index added above, since itemClick passes the
        // same index to setCurrentItem.
        mStateLayouts[0] = (ViewGroup) view.findViewById(R.id.state0_layout);
        mStateLayouts[0].setOnClickListener(this);
        mStateLayouts[1] = (ViewGroup) view.findViewById(R.id.state1_layout);
        mStateLayouts[1].setOnClickListener(this);
        mStateLayouts[2] = (ViewGroup) view.findViewById(R.id.state2_layout);
        mStateLayouts[2].setOnClickListener(this);
        mStateLayouts[3] = (ViewGroup) view.findViewById(R.id.state3_layout);
        mStateLayouts[3].setOnClickListener(this);

        mStateTitles[0]=(TextView) view.findViewById(R.id.state0_text);
        mStateTitles[1]=(TextView) view.findViewById(R.id.state1_text);
        mStateTitles[2]=(TextView) view.findViewById(R.id.state2_text);
        mStateTitles[3]=(TextView) view.findViewById(R.id.state3_text);
        
        mStateLines[0] = view.findViewById(R.id.state0_line);
        mStateLines[1] = view.findViewById(R.id.state1_line);
        mStateLines[2] = view.findViewById(R.id.state2_line);
        mStateLines[3] = view.findViewById(R.id.state3_line);

        // onClick is called directly with the state0 layout, so its state0 case runs: itemClick(0)
        // selects the first tab and the edit button stays hidden.
        mEditButton.setVisibility(View.GONE);
        onClick(mStateLayouts[0]);
	}

    private void update()
    {
    	// The reply goes to mAdResponseHandler, set in onAttach, which calls
    	// update(AdInfoResponse).
    	mAdRequest.adInfo(120, mAdResponseHandler);
	}

    private void update(AdInfoResponse response)
    {
    	// Turns the ad's ad_code into an image address with AppRequest.getImage and lets the
    	// activity load it into mAdImage; response.ad_info is read without a null check.
    	mBsActivity.displayImage(AppRequest.getImage(response.ad_info.ad_code), mAdImage);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.edit_button:
			// Category 53 is the one the fourth tab lists, which is why the button is shown only
			// on that tab.
			startActivity(new Intent(mBsActivity,AddTopicActivity.class).putExtra("cat_id", 53));
			break;
		case R.id.state0_layout:
			itemClick(0);
			mEditButton.setVisibility(View.GONE);
			break;
		case R.id.state1_layout:
			mEditButton.setVisibility(View.GONE);
			itemClick(1);
			break;
		case R.id.state2_layout:
			mEditButton.setVisibility(View.GONE);
			itemClick(2);
			break;
		// Only this case shows the edit button; the other tab cases hide it, so switching away
		// from tab 3 hides it again.
		case R.id.state3_layout:
			mEditButton.setVisibility(View.VISIBLE);
			itemClick(3);
			break;
		}
	}
	
	private void itemClick(int index) {
		int color=Color.parseColor("#343434");
		int colorSelect=Color.parseColor("#0099da");
		mStateLines[0].setVisibility(index==0 ? View.VISIBLE :View.GONE);
        mStateLines[1].setVisibility(1==index ? View.VISIBLE : View.GONE);
        mStateLines[2].setVisibility(2==index ? View.VISIBLE : View.GONE);
        mStateLines[3].setVisibility(3==index ? View.VISIBLE : View.GONE);
        
        mStateTitles[0].setTextColor(index==0?colorSelect:color);
        mStateTitles[1].setTextColor(1==index?colorSelect:color);
        mStateTitles[2].setTextColor(2==index?colorSelect:color);
        mStateTitles[3].setTextColor(3==index?colorSelect:color);
        
        mFragmentSwitcher.setCurrentItem(index);
	}
	
}
