/*
 * Shows an ad banner (a pager with a circle indicator) above four goods lists, one for each sort
 * key in sSortArray, hosted in a FragmentSwitcher and chosen by four tabs. onAttach runs initData,
 * which reads the arguments and builds the ad response handler. onViewCreated then builds the
 * views and calls update, whose response refills the banner through updateImages. Tapping a new
 * tab restyles the tab row and switches the page. Tapping the selected tab again posts a "sort"
 * ActionEvent on the default EventBus carrying that tab's sort key.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.library.utils.DisplayUtils;
import com.common.library.utils.GsonUtils;
import com.common.library.widget.MyViewPager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AdRequest;
import com.valbeno.api.app.response.AdListResponse;
import com.valbeno.event.ActionEvent;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.tabak.fragmentswitcher.FragmentArrayPagerAdapter;
import me.tabak.fragmentswitcher.FragmentSwitcher;

public class CatGoodsFragment extends BSFragment implements View.OnClickListener {

    private String mType;
    private int mId;
    private String mKey;

    private final AdRequest mImagesRequest = new AdRequest();
    private AsyncHttpResponseHandler mImagesResponseHandler;
    private ImagePagerAdapter mImageAdapter;
    private MyViewPager mImageViewPager;

    private FragmentSwitcher mFragmentSwitcher;
    private FragmentArrayPagerAdapter mFragmentAdapter;
    private final List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Tab views indexed 0..3; tab i pairs with sSortArray[i] and with page i of the switcher. They
     * are filled in initView before the first itemClick reads them.
     */
    private final ViewGroup[] mStateLayouts = new ViewGroup[4];
    private final TextView[] mStateTitles = new TextView[4];
    private final View[] mStateLines = new View[4];
    /**
     * -1 means no tab is selected yet, so the first itemClick always takes the switch branch.
     */
    private int mSelectedIndex = -1;
    /**
     * The order here fixes both the page order and the tab order.
     */
    private final String[] sSortArray = new String[]{
            "goods_id",
            "monthly_sales",
            "sort_order",
            "shop_price",
    };

    /**
     * Category mode: key is left unset, which initView reads as empty, so type and id drive the
     * lists.
     */
    public static CatGoodsFragment newInstance(String type, int id) {
        CatGoodsFragment fragment = new CatGoodsFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Search mode: type stays null and id reads back as 0, and the lists are built from the key
     * alone.
     */
    public static CatGoodsFragment newInstance(String key) {
        CatGoodsFragment fragment = new CatGoodsFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs at attach time, before onCreateView, so the arguments and response handler exist by
        // the time onViewCreated calls update.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cat_goods, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        update();
    }

    private void initData() {
        // Reads arguments with no null check, so the fragment must be created through one of the
        // newInstance methods.
        mType = getArguments().getString("type");
        mId = getArguments().getInt("id");
        mKey = getArguments().getString("key");

        // The host must be a BSActivity, or this cast throws ClassCastException.
        mBsActivity = (BSActivity) getActivity();

        mImagesResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String data) {
                AdListResponse response = GsonUtils.fromJson(data,
                        AdListResponse.class);
                updateImages(response);
            }
        };
    }

    public void update() {
        // Each call sends a fresh ad request; the banner changes only when a response arrives and
        // reaches updateImages.
        mImagesRequest.adList(18, mImagesResponseHandler);
    }

    private void initView(View view) {
        View imagesLayout = view.findViewById(R.id.images_indicator_layout);
        // Fixes the banner at 150dp, converted to pixels for the current screen density, at full
        // width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPxInt(mBsActivity, 150f));
        imagesLayout.setLayoutParams(params);
        mImageViewPager = (MyViewPager) imagesLayout.findViewById(R.id.images_pager);
        // A banner click first runs the adapter's own handling and then closes the host activity.
        mImageAdapter = new ImagePagerAdapter(mBsActivity) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                mBsActivity.finish();
            }
        };
        mImageViewPager.setAdapter(mImageAdapter);
        CirclePageIndicator indicator = (CirclePageIndicator) imagesLayout.findViewById(R.id.indicator);
        indicator.setViewPager(mImageViewPager);

        mFragmentSwitcher = (FragmentSwitcher) view.findViewById(R.id.switcher_layout);
        // A limit of 4 keeps all four list pages alive, so switching tabs does not rebuild them.
        mFragmentSwitcher.setOffscreenPageLimit(4);
        mFragmentAdapter = new FragmentArrayPagerAdapter(mBsActivity.getSupportFragmentManager());
        // An empty or null key selects category mode; any search key wins over type and id. The
        // lists of an earlier view of this fragment are dropped first.
        mFragments.clear();
        if (TextUtils.isEmpty(mKey)) {
            mFragments.add(GoodsListFragment.newInstance(sSortArray[0], mType, mId));
            mFragments.add(GoodsListFragment.newInstance(sSortArray[1], mType, mId));
            mFragments.add(GoodsListFragment.newInstance(sSortArray[2], mType, mId));
            mFragments.add(GoodsListFragment.newInstance(sSortArray[3], mType, mId));
        } else {
            mFragments.add(GoodsListFragment.newInstance(sSortArray[0], mKey));
            mFragments.add(GoodsListFragment.newInstance(sSortArray[1], mKey));
            mFragments.add(GoodsListFragment.newInstance(sSortArray[2], mKey));
            mFragments.add(GoodsListFragment.newInstance(sSortArray[3], mKey));
        }
        mFragmentAdapter.addAll(mFragments);
        mFragmentSwitcher.setAdapter(mFragmentAdapter);

        // Each tab layout routes its clicks to onClick, which maps the view id to a tab index.
        mStateLayouts[0] = (ViewGroup) view.findViewById(R.id.state0_layout);
        mStateLayouts[0].setOnClickListener(this);
        mStateLayouts[1] = (ViewGroup) view.findViewById(R.id.state1_layout);
        mStateLayouts[1].setOnClickListener(this);
        mStateLayouts[2] = (ViewGroup) view.findViewById(R.id.state2_layout);
        mStateLayouts[2].setOnClickListener(this);
        mStateLayouts[3] = (ViewGroup) view.findViewById(R.id.state3_layout);
        mStateLayouts[3].setOnClickListener(this);
        mStateTitles[0] = (TextView) view.findViewById(R.id.state0_text);
        mStateTitles[1] = (TextView) view.findViewById(R.id.state1_text);
        mStateTitles[2] = (TextView) view.findViewById(R.id.state2_text);
        mStateTitles[3] = (TextView) view.findViewById(R.id.state3_text);
        mStateLines[0] = view.findViewById(R.id.state0_line);
        mStateLines[1] = view.findViewById(R.id.state1_line);
        mStateLines[2] = view.findViewById(R.id.state2_line);
        mStateLines[3] = view.findViewById(R.id.state3_line);

        // Selects tab 0 at start; mSelectedIndex is reset to -1 so this takes the switch branch, not
        // the re-sort branch, on a new view too.
        mSelectedIndex = -1;
        onClick(mStateLayouts[0]);
    }

    private void updateImages(AdListResponse response) {
        // Replaces the banner's ad list with the response's list and redraws the pager.
        mImageAdapter.setAdList(response.list);
        mImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Ids other than the four tab layouts fall to the default branch and are ignored.
        switch (view.getId()) {
            case R.id.state0_layout:
                itemClick(0);
                break;
            case R.id.state1_layout:
                itemClick(1);
                break;
            case R.id.state2_layout:
                itemClick(2);
                break;
            case R.id.state3_layout:
                itemClick(3);
                break;
            default:
                break;
        }
    }

    private void itemClick(int index) {
        if (mSelectedIndex == index) {
            // Tapping the current tab again asks the list to re-sort
            ActionEvent event = new ActionEvent("sort");
            event.mData = sSortArray[index];
            EventBus.getDefault().post(event);
        } else {
            mSelectedIndex = index;
            int color = Color.parseColor("#343434");
            int colorSelect = Color.parseColor("#0099da");
            mStateLines[0].setVisibility(0 == index ? View.VISIBLE : View.GONE);
            mStateLines[1].setVisibility(1 == index ? View.VISIBLE : View.GONE);
            mStateLines[2].setVisibility(2 == index ? View.VISIBLE : View.GONE);
            mStateLines[3].setVisibility(3 == index ? View.VISIBLE : View.GONE);
            mStateTitles[0].setTextColor(0 == index ? colorSelect : color);
            mStateTitles[1].setTextColor(1 == index ? colorSelect : color);
            mStateTitles[2].setTextColor(2 == index ? colorSelect : color);
            mStateTitles[3].setTextColor(3 == index ? colorSelect : color);
            mFragmentSwitcher.setCurrentItem(index);
        }
    }

}
