/*
 * Shows a guide entry with a comment box and product actions. initData reads "gg_id", "user_id"
 * and "goods_id" from the intent and builds the comment reply handler. initView runs after it
 * because it needs goods_id to choose a GuideInfoFragment factory. onClick posts comments through
 * UserRequest, and the buy and cart buttons call into the fragment currently held in
 * content_layout. Replies and "user" ActionEvents both write to the same edit box, the former
 * clearing it and the latter prefilling it.
 */
package com.valbeno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.library.utils.GsonUtils;
import com.common.library.utils.PreferencesUtils;
import com.common.library.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.model.GoodsCarList;
import com.valbeno.app.BSApplication;
import com.valbeno.event.ActionEvent;
import com.valbeno.fragment.GuideInfoFragment;

import de.greenrobot.event.EventBus;

public class GuideInfoActivity extends BSActivity implements View.OnClickListener {
    protected static final String TAG = GuideInfoActivity.class.getSimpleName();
    /**
     * One request helper serves every comment post for the activity's lifetime.
     */
    private final UserRequest mUserRequest = new UserRequest();
    private int ggId;
    private int guideUserId;
    private int goods_id;
    private EditText mEditText;
    private View mCarButton;
    private TextView mButton1;
    private TextView mButton2;
    private TextView mButton3;
    private AsyncHttpResponseHandler mEditResponseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_info);
        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();
        ggId = getIntent().getIntExtra("gg_id", 0);
        guideUserId = getIntent().getIntExtra("user_id", 0);
        goods_id = getIntent().getIntExtra("goods_id", 0);
        // Built once and reused for every post. mEditText is assigned in initView, which onCreate
        // calls right after this, so it is set before any click can start a request.
        mEditResponseHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                BaseResponse reponse = GsonUtils.fromJson(response, BaseResponse.class);
                // Status 0 counts as success and clears the box. The server message is toasted
                // whatever the status.
                if (reponse.status == 0) {
                    mEditText.setText("");
                }
                ToastUtils.showToast(GuideInfoActivity.this, reponse.message);

                // Posted after every reply that reaches onSuccess, including ones with a non-zero
                // status, so subscribers hear of each attempt.
                ActionEvent event = new ActionEvent("comment");
                EventBus.getDefault().post(event);
            }
        };
    }

    @Override
    public void initView() {
        super.initView();
        mTitleText.setText("任性女神");
        findViewById(R.id.back_button).setOnClickListener(this);
        mCarButton = (ViewGroup) findViewById(R.id.car_button);
        mCarButton.setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);

        mEditText = (EditText) findViewById(R.id.edit);
        mButton1 = (TextView) findViewById(R.id.button1);
        mButton2 = (TextView) findViewById(R.id.button2);
        mButton3 = (TextView) findViewById(R.id.button3);

        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);
        mButton3.setOnClickListener(this);
        mButton1.setText("查看商品详情");
        mButton2.setText("直接购买");
        mButton3.setText("加入购物车");
        // Only the product-details button starts visible; direct-buy and add-to-cart are hidden
        // here.
        mButton2.setVisibility(View.GONE);
        mButton3.setVisibility(View.GONE);

        // A goods_id of 0 means the intent had no product, so the two-argument factory is used;
        // otherwise the product id is passed as well.
        if (goods_id == 0) {
            replaceFragment(R.id.content_layout, GuideInfoFragment.newInstance(ggId, guideUserId));
        } else {
            replaceFragment(R.id.content_layout, GuideInfoFragment.newInstance(ggId, goods_id, guideUserId));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.car_button:
                startActivity(new Intent(this, GoodsCarActivity.class));
                break;
            case R.id.button:
                // 发表评论
                String content = mEditText.getText().toString();
                mUserRequest.userAddComment(2, ggId, content, mEditResponseHandler);
                break;
            case R.id.button1:
                // 查看商品详情
                Intent goodsIntent = new Intent(this, GoodsInfoActivity.class);
                goodsIntent.putExtra("goods_id", goods_id);

                // Looked up at click time, so content_layout must still hold the GuideInfoFragment
                // placed by initView for this cast to succeed.
                GuideInfoFragment fragment = (GuideInfoFragment) getSupportFragmentManager().findFragmentById(R.id.content_layout);

                // Stores the fragment's guide in the application-wide messager under "guide"
                // before the next screen starts, so code outside the intent can read it by that
                // key.
                BSApplication.getInstance().getMessager().put("guide", fragment.getGuide());

                startActivity(goodsIntent);
                break;
            case R.id.button2:
                // 直接购买
                GuideInfoFragment fragment1 = (GuideInfoFragment) getSupportFragmentManager().findFragmentById(R.id.content_layout);
                // Direct buy first adds the product to the cart, then opens the cart screen.
                fragment1.addCar();
                startActivity(new Intent(this, GoodsCarActivity.class));
                break;
            case R.id.button3:
                // 加入购物车
                GuideInfoFragment fragment2 = (GuideInfoFragment) getSupportFragmentManager().findFragmentById(R.id.content_layout);
                // Add-to-cart stays on this screen; only the fragment's addCar runs.
                fragment2.addCar();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof ActionEvent) {
            ActionEvent actionEvent = (ActionEvent) event;
            // A "user" event prefills the box with a reply prefix, the event's data replacing %1$s
            // in the format string.
            if (actionEvent.mAction.equals("user")) {
                mEditText.setText(String.format("对%1$s说：", actionEvent.mData));
            }
        }
    }

    //设置商品信息未读
    public void updateUnread(){
        try {
            GoodsCarList car_goods_list = (GoodsCarList) PreferencesUtils.getObject(this,"car_goods_list",GoodsCarList.class);
            if (car_goods_list != null && car_goods_list.list != null && car_goods_list.list.size() > 0){
                int count = car_goods_list.list.size();
                // Same badge logic as the product screen, but drawn on message_text: 5 items show
                // "5", and over 99 shows "99+".
                View unread = findViewById(R.id.message_text);
                unread.setVisibility(View.VISIBLE);
                String s = count > 99 ? "99+" : String.valueOf(count);
                ((TextView) findViewById(R.id.message_text)).setText(s);
            }else {
                View unread = findViewById(R.id.message_text);
                unread.setVisibility(View.GONE);
            }
        }catch (Exception e){
        }
    }
}
