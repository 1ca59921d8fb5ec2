/*
 * Hosts the five main tabs. initData creates their fragments in a fixed order, and initView loads
 * them into a FragmentSwitcher whose page index 0 to 4 lines up with mTitles and the tab cases in
 * onClick. mClickedTabId remembers the selected tab so onClick can restore its icon, switch page,
 * retitle the bar and toggle the search and cart buttons. onResume refreshes the cart badge from
 * preferences, and onCreate asks the server for the latest version. A "logout" ActionEvent clears
 * models and returns to LoginActivity.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.library.utils.DoubleBackUtils;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ListUtils;
import com.common.library.utils.PreferencesUtils;
import com.common.library.utils.ToastUtils;
import com.valbeno.R;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.ConfigRequest;
import com.valbeno.api.app.VersionRequest;
import com.valbeno.api.app.model.GoodsCarList;
import com.valbeno.api.app.model.Version;
import com.valbeno.api.app.response.ConfigGetAllResponse;
import com.valbeno.api.app.response.ConfigGetResponse;
import com.valbeno.api.app.response.VersionlatestResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.dialog.SearchDialogFragment;
import com.valbeno.event.ActionEvent;
import com.valbeno.fragment.CityFragment;
import com.valbeno.fragment.HomeFragment;
import com.valbeno.fragment.MyFragment;
import com.valbeno.fragment.SurpriseFragment;
import com.valbeno.fragment.UniversityFragment;

import java.util.ArrayList;
import java.util.List;

import me.tabak.fragmentswitcher.FragmentArrayPagerAdapter;
import me.tabak.fragmentswitcher.FragmentSwitcher;

public class MainActivity extends BSActivity implements View.OnClickListener, SearchDialogFragment.OnEditListener {
    private final List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Indexed by page position, so the order must match the fragments added in initData.
     */
    private final String[] mTitles = new String[]{"首页", "任性商城", "精彩任性", "任性大学", "我的"};

    private FragmentSwitcher mFragmentSwitcher;
    private TextView mMessageText;
    private FragmentArrayPagerAdapter mFragmentAdapter;
    private ImageView mSearchButton;
    private ViewGroup mCarButton;
    private final VersionRequest mVersionRequest = new VersionRequest();
    private final ConfigRequest mConfigRequest = new ConfigRequest();

    /**
     * Starts at home_button, matching the page and title set in initView, so the first tap on
     * another tab restores the home icon.
     */
    private int mClickedTabId = R.id.home_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initData();
        initView();
        updateVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so cart changes saved while this screen was in the background
        // show up on return.
        GoodsCarList car_goods_list = (GoodsCarList) PreferencesUtils.getObject(this, "car_goods_list", GoodsCarList.class);
        int count;
        if (car_goods_list == null) {
            count = 0;
        } else {
            // ListUtils.getSize handles the inner list, e.g. 3 saved items show "3". No "99+" cap
            // is applied here, and an empty cart makes the badge INVISIBLE, so it still takes its
            // space.
            count = ListUtils.getSize(car_goods_list.list);
        }
        if (count > 0) {
            mMessageText.setVisibility(View.VISIBLE);
            mMessageText.setText(String.valueOf(count));
        } else {
            mMessageText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back action runs only when checkDoubleClick returns false; otherwise the
        // exit_again toast is shown instead.
        if (!DoubleBackUtils.checkDoubleClick(this)) {
            super.onBackPressed();
        } else {
            ToastUtils.showToast(this, getText(R.string.exit_again).toString());
        }
    }

    @Override
    public void initData() {
        super.initData();
        mFragments.add(HomeFragment.newInstance());
        mFragments.add(CityFragment.newInstance());
        mFragments.add(SurpriseFragment.newInstance());
        mFragments.add(UniversityFragment.newInstance());
        mFragments.add(MyFragment.newInstance());
    }

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText(mTitles[0]);

        mFragmentSwitcher = (FragmentSwitcher) findViewById(R.id.content_layout);
        // With five pages, a limit of 5 keeps every tab's fragment alive while switching.
        mFragmentSwitcher.setOffscreenPageLimit(5);
        mFragmentAdapter = new FragmentArrayPagerAdapter(getSupportFragmentManager());
        mFragmentSwitcher.setAdapter(mFragmentAdapter);
        // Fragments are added in mFragments order, so page i shows mFragments.get(i).
        mFragmentAdapter.addAll(mFragments);

        mSearchButton = (ImageView) findViewById(R.id.search_button);
        mCarButton = (ViewGroup) findViewById(R.id.car_button);
        mMessageText = (TextView) findViewById(R.id.message_text);

        mSearchButton.setOnClickListener(this);
        mCarButton.setOnClickListener(this);

        findViewById(R.id.home_button).setOnClickListener(this);
        findViewById(R.id.city_button).setOnClickListener(this);
        findViewById(R.id.surpise_button).setOnClickListener(this);
        findViewById(R.id.university_button).setOnClickListener(this);
        findViewById(R.id.my_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_button) {
            showSearchDialog();
        } else if (id == R.id.car_button) {
            startActivity(new Intent(this, GoodsCarActivity.class));
        } else if (id != mClickedTabId) {
            // 将上一次点击的按钮恢复原样
            final ImageView image = (ImageView) findViewById(mClickedTabId);
            switch (mClickedTabId) {
                case R.id.home_button:
                    image.setImageResource(R.drawable.bs_home_normal);
                    break;
                case R.id.city_button:
                    image.setImageResource(R.drawable.bs_city_normal);
                    break;
                case R.id.surpise_button:
                    image.setImageResource(R.drawable.bs_surprise_normal);
                    break;
                case R.id.university_button:
                    image.setImageResource(R.drawable.bs_university_normal);
                    break;
                case R.id.my_button:
                    image.setImageResource(R.drawable.bs_my_normal);
                    break;
            }

            // 为点击的按钮添加点击效果
            ImageView imageView = (ImageView) v;
            // 更新最后一次的点击控件id
            mClickedTabId = id;
            // Page index, title index and visibility follow one order: home 0, city 1, surprise 2,
            // university 3, my 4. Only the city page shows the search and cart buttons.
            switch (id) {
                case R.id.home_button: {
                    imageView.setImageResource(R.drawable.bs_home_pressed);
                    mFragmentSwitcher.setCurrentItem(0);
                    mTitleText.setText(mTitles[0]);
                    mSearchButton.setVisibility(View.INVISIBLE);
                    mCarButton.setVisibility(View.INVISIBLE);
                    break;
                }
                case R.id.city_button: {
                    imageView.setImageResource(R.drawable.bs_city_pressed);
                    mFragmentSwitcher.setCurrentItem(1);
                    mTitleText.setText(mTitles[1]);
                    mSearchButton.setVisibility(View.VISIBLE);
                    mCarButton.setVisibility(View.VISIBLE);
                    break;
                }
                case R.id.surpise_button: {
                    imageView.setImageResource(R.drawable.bs_surprise_pressed);
                    mFragmentSwitcher.setCurrentItem(2);
                    mTitleText.setText(mTitles[2]);
                    mSearchButton.setVisibility(View.INVISIBLE);
                    mCarButton.setVisibility(View.INVISIBLE);
                    break;
                }
                case R.id.university_button: {
                    imageView.setImageResource(R.drawable.bs_university_pressed);
                    mFragmentSwitcher.setCurrentItem(3);
                    mTitleText.setText(mTitles[3]);
                    mSearchButton.setVisibility(View.INVISIBLE);
                    mCarButton.setVisibility(View.INVISIBLE);
                    break;
                }
                case R.id.my_button: {
                    imageView.setImageResource(R.drawable.bs_my_pressed);
                    mFragmentSwitcher.setCurrentItem(4);
                    mTitleText.setText(mTitles[4]);
                    mSearchButton.setVisibility(View.INVISIBLE);
                    mCarButton.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof ActionEvent) {
            // finish only marks the activity to close and the method keeps going, so models are
            // cleared and LoginActivity is started in the same call.
            if ("logout".equals(((ActionEvent) event).mAction)) {
                finish();
                BSApplication.getInstance().clearModels();
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
    }

    @Override
    public void OnEditChanged(String text) {
        Intent intent = new Intent(this, CatGoodsActivity.class);
        intent.putExtra("key", text);
        startActivity(intent);
    }

    private void showSearchDialog() {
        FragmentManager manager = getSupportFragmentManager();
        // Shown under the tag "search", with this activity registered to receive the text through
        // OnEditChanged.
        SearchDialogFragment dialogFragment = SearchDialogFragment.newInstance("请输入要搜索的商品");
        dialogFragment.setOnEditChangeListener(this);
        dialogFragment.show(manager, "search");
    }

    private void updateVersion() {
        // The parsed reply goes to the VersionlatestResponse overload of update.
        mVersionRequest.versionlatest(new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                VersionlatestResponse reponse = GsonUtils.fromJson(response, VersionlatestResponse.class);
                update(reponse);
            }
        });
    }

    private void configGetAll() {
        // As in updateVersion, the parsed reply's static type selects the matching update
        // overload.
        mConfigRequest.configGetAll(new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                ConfigGetAllResponse reponse = GsonUtils.fromJson(response, ConfigGetAllResponse.class);
                update(reponse);
            }
        });
    }

    private void configGet(String query) {
        // The query is sent with 0 as the second argument, and the reply goes to the
        // ConfigGetResponse overload.
        mConfigRequest.configGet(query, 0, new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                ConfigGetResponse reponse = GsonUtils.fromJson(response, ConfigGetResponse.class);
                update(reponse);
            }
        });
    }

    /**
     * Its empty body leaves a configGet reply without effect.
     */
    public void update(ConfigGetResponse reponse) {
    }

    public void update(VersionlatestResponse reponse) {
        // A null reply returns at once, and a reply without a version skips the check.
        if (reponse == null) {
            return;
        }
        Version version = reponse.version;
        if (version != null) {
            PackageManager pm = getPackageManager();
            try {
                // A NameNotFoundException for this app's own package is caught, which skips the
                // comparison.
                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                // Compares by string equality, so any mismatch with the installed versionName,
                // including a null version_code, opens version.app_fname in a viewer.
                if (!pi.versionName.equals(version.version_code)) {
                    //更新版本
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.app_fname)));
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    /**
     * Its empty body leaves a configGetAll reply without effect.
     */
    public void update(ConfigGetAllResponse reponse) {
    }


}
