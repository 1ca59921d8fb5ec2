/*
 * Shows a swipeable pager of images from a list of strings, with a circle page indicator, opening
 * at a given index. newInstance stores the list and index as arguments, and onAttach reads them
 * back along with the host activity. Once the view exists, initView wires the adapter, pager and
 * indicator together.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.library.fragment.BaseFragment;
import com.common.library.widget.MyViewPager;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class ImagesFragment extends BaseFragment {
    MyViewPager mViewPager;
	ImagePagerAdapter mImageAdapter;
	private BSActivity mBsActivity;
	private ArrayList<String> mImages;
    private int mIndex;
	public static ImagesFragment newInstance(ArrayList<String> images, int index) {
		ImagesFragment fragment = new ImagesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        args.putStringArrayList("images", images);
        args.putInt("index", index);
        return fragment;        
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BSActivity; any other activity fails this cast.
		mBsActivity = (BSActivity)activity;
		mImages = getArguments().getStringArrayList("images");
        // A missing index falls back to the first page.
        mIndex = getArguments().getInt("index", 0);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_images, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }
	
    private void initView(View view) {
    	mViewPager = (MyViewPager)view.findViewById(R.id.images_pager);
        mImageAdapter = new ImagePagerAdapter(mBsActivity);
        mImageAdapter.setImages(mImages, true);
        mViewPager.setAdapter(mImageAdapter);
        CirclePageIndicator indicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
        // The pager gets its adapter first because the indicator needs an adapter on the pager
        // when it is attached.
        indicator.setViewPager(mViewPager);
        // Jumps straight to the chosen image without a scroll animation.
        mViewPager.setCurrentItem(mIndex, false);
    }
}
