/*
 * Shows, in one ListView, a form where the user applies as a guide or changes bank details, with
 * the user's goods applications listed below it. initData builds the fixed rows as DataHolder
 * items: a user header, three bank-detail edit rows and a submit button. It also creates the
 * response handlers and an adapter whose ViewHolder inflates and binds one layout per row type.
 * When the user has a guide_id, update() fetches the stored guide info and the goods list; their
 * answers fill the edit rows and add goods rows before the button. The button row posts the three
 * field values, and a goods row's button leads through a confirm dialog to deleting that
 * application. mDatas, mEdits and mSelectIndex are the state these paths share.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.fragment.PullToRefreshFragment;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ListUtils;
import com.common.library.utils.ToastUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.GuideRequest;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.model.GuideInfo;
import com.valbeno.api.app.model.UserInfo;
import com.valbeno.api.app.response.GoodsListResponse;
import com.valbeno.api.app.response.GuideInfoResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.dialog.ConfirmDialogFragment;
import com.valbeno.event.ActionEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class GuideApplyFragment extends PullToRefreshFragment<GuideApplyFragment.DataHolder, ListView> implements View.OnClickListener
{
    /**
     * Index in mDatas of the goods row whose button was tapped last. onClick sets it, and both the
     * confirm branch and the delete handler read it, so it must still point at that row when the
     * answer arrives.
     */
    private int mSelectIndex;
    private BSActivity mBsActivity;
    /**
     * Sends the goods-list, apply and delete requests; the guide-info request goes through its own
     * instance below.
     */
    private final GuideRequest mGuideRequest = new GuideRequest();
    private final GuideRequest mGuideInfoRequest = new GuideRequest();
    private BaseResponseHandler mGuideInfoResponseHandler;
    private BaseResponseHandler mGuideApplyResponseHandler;
    private BaseResponseHandler mGuideGoodsResponseHandler;
    private BaseResponseHandler mGuideActionResponseHandler;
    /**
     * The edit and button holders are kept as fields so the update methods can write their mLabel
     * values and find the button row in mDatas.
     */
    private final DataHolder mCardDataHolder = new DataHolder(DataHolder.EDIT);
    private final DataHolder mBankNameDataHolder = new DataHolder(DataHolder.EDIT);
    private final DataHolder mRealNameDataHolder = new DataHolder(DataHolder.EDIT);
    private final DataHolder mButtonDataHolder = new DataHolder(DataHolder.BUTTON);
    /**
     * Maps each edit row's title literal to the EditText currently bound to it. handleEdit fills
     * it and onItemClick reads it.
     */
    private final HashMap<String, EditText> mEdits = new HashMap<String, EditText>();

    /**
     * One list row. mType picks the layout and the binder, and the other fields are read only by
     * the types that use them.
     */
    class DataHolder
    {
        /**
         * Values 0 to 6 are used directly as ListView view types, so they must stay below
         * getViewTypeCount(), which returns 7.
         */
        static final int EDIT = 0;
        static final int DIVIDER = 1;
        static final int USER = 2;
        static final int LINE = 3;
        static final int BUTTON = 4;
        static final int TITLE = 5;
        static final int GOODS = 6;

        public Goods mGoods;
        public UserInfo mUser;
        public String mTitle;
        /**
         * For EDIT rows, a value waiting to be copied into the field on the next bind; handleEdit
         * clears it after use.
         */
        public String mLabel;
        int mType;

        public DataHolder(int type)
        {
            mType = type;
        }
    }

    /**
     * Holds the child views of one inflated row. It is stored as the row view's tag so a recycled
     * view can be bound again without another lookup.
     */
    class ViewHolder
    {
        View mConvertView;
        public ImageView mIcon;
        public TextView mText;
        public TextView mLabelText;
        public TextView mTitleText;
        public ImageView mImage;
        public EditText mEdit;
        public View mButton;

        /**
         * Inflates the layout for the row type it is first built for. Recycling stays within one
         * view type, so later rows given this holder share that type.
         */
        public ViewHolder(DataHolder data)
        {
            switch(data.mType)
            {
                case DataHolder.EDIT: createEdit(data); break;
                case DataHolder.DIVIDER: createDivider(data); break;
                case DataHolder.USER: createUser(data); break;
                case DataHolder.LINE: createLine(data); break;
                case DataHolder.BUTTON: createButton(data); break;
                case DataHolder.TITLE: createTitle(data); break;
                case DataHolder.GOODS: createGoods(data); break;
            }
            mConvertView.setTag(this);
        }

        /**
         * Binds the row at position, read again from mDatas, using the views found at creation.
         * The convertView and parent arguments are not used.
         */
        public void handleView(int position, View convertView, ViewGroup parent)
        {
            DataHolder dataHolder = mDatas.get(position);
            switch(dataHolder.mType)
            {
                case DataHolder.EDIT: handleEdit(dataHolder, position); break;
                case DataHolder.DIVIDER: handleDivider(dataHolder, position); break;
                case DataHolder.USER: handleUser(dataHolder, position); break;
                case DataHolder.LINE: handleLine(dataHolder, position); break;
                case DataHolder.BUTTON: handleButton(dataHolder, position); break;
                case DataHolder.TITLE: handleTitle(dataHolder, position); break;
                case DataHolder.GOODS: handleGoods(dataHolder, position); break;
            }
        }

        private void createEdit(DataHolder dataHolder)
        {
            // The layout is inflated with no parent, so the next lines give it AbsListView layout
            // params: full width, height wrapping its content.
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_title_edit, null);
            mConvertView.setBackgroundColor(Color.WHITE);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mEdit = (EditText) mConvertView.findViewById(R.id.edit);
        }

        private void createDivider(DataHolder dataHolder)
        {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
        }

        private void createUser(DataHolder dataHolder)
        {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_icon_title_label_more, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
            mConvertView.setBackgroundColor(Color.WHITE);

            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mLabelText = (TextView) mConvertView.findViewById(R.id.text);
            mImage = (ImageView) mConvertView.findViewById(R.id.icon);
            // The more button is made INVISIBLE rather than GONE, so it still takes up its space
            // in the row layout.
            mConvertView.findViewById(R.id.more_button).setVisibility(View.INVISIBLE);
        }

        private void createLine(DataHolder dataHolder)
        {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider_line, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
        }

        private void createButton(DataHolder dataHolder)
        {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_button, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
        }

        private void createTitle(DataHolder dataHolder)
        {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_guide_title, null);
            mConvertView.setBackgroundColor(Color.parseColor("#ffffff"));
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
        }

        private void createGoods(DataHolder dataHolder)
        {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_guide_goods, null);
            mConvertView.setBackgroundColor(Color.parseColor("#ffffff"));
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);

            mImage = (ImageView) mConvertView.findViewById(R.id.image);
            mLabelText = (TextView) mConvertView.findViewById(R.id.description);
            mIcon = (ImageView) mConvertView.findViewById(R.id.icon);
            mText = (TextView) mConvertView.findViewById(R.id.text);
            mButton = mConvertView.findViewById(R.id.button);
            // Every goods row's button reports to the fragment's onClick, which tells rows apart
            // by the position stored in the button's tag.
            mButton.setOnClickListener(GuideApplyFragment.this);
        }

        private void handleEdit(DataHolder dataHolder, int position)
        {
            String title = dataHolder.mTitle;
            mTitleText.setText(title);
            // The EditText is registered under the row title, and onItemClick looks it up by
            // that same literal. Renaming a title in initData without changing those lookups
            // leaves them getting null. The entry exists only once the row has been bound, and a
            // recycled view re-registers under the new row's title. A value that
            // update(GuideInfoResponse) left in mLabel is shown once.
            mEdits.put(title, mEdit);
            if (dataHolder.mLabel != null) {
                mEdit.setText(dataHolder.mLabel);
                dataHolder.mLabel = null;
            }
        }

        private void handleDivider(DataHolder dataHolder, int position)
        {
        }

        private void handleUser(DataHolder dataHolder, int position)
        {
            UserInfo user = dataHolder.mUser;
            mTitleText.setText(user.user_name);
            mLabelText.setText("欢迎来到【任性】商城");

            // The avatar URL is built from user_id and shown with the activity's round display
            // options.
            mBsActivity.displayImage(AppRequest.getUserThum(user.user_id), mImage, mBsActivity.mRoundOptions);
        }

        private void handleLine(DataHolder dataHolder, int position)
        {
        }

        private void handleButton(DataHolder dataHolder, int position)
        {
            mTitleText.setText(dataHolder.mTitle);
        }

        private void handleTitle(DataHolder dataHolder, int position)
        {
            mTitleText.setText(dataHolder.mTitle);
        }

        private void handleGoods(DataHolder dataHolder, int position)
        {
            Goods goods = dataHolder.mGoods;
            mBsActivity.displayImage(AppRequest.getImage(goods.goods_thumb), mImage);
            // The tag is the row's index in mDatas at bind time; onClick reads it back as
            // mSelectIndex.
            mButton.setTag(position);
            mLabelText.setText(goods.goods_brief);
            // gstatus 1 gets the error icon with the first label; any other value gets the alert
            // icon with the second. Only status 1 opens the delete dialog in onClick.
            mIcon.setImageResource(goods.gstatus == 1 ? R.drawable.bs_error : R.drawable.bs_alert);
            mText.setText(goods.gstatus == 1 ? "放弃代言" : "审核中");
        }
    }

    /**
     * Returns a fragment with an empty arguments Bundle; nothing is read from it here.
     */
    public static GuideApplyFragment newInstance()
    {
        GuideApplyFragment fragment = new GuideApplyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Pull-to-refresh is turned off here, before onViewCreated calls the base class.
        mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
        return inflater.inflate(R.layout.fragment_guide_apply, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // FOCUS_AFTER_DESCENDANTS lets the EditText rows inside list items take focus before the
        // ListView, so a relayout (as when the keyboard comes up) leaves the focus in a field.
        mPullRefreshView.getRefreshableView().setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Sends the data requests once the list view exists. With no guide_id nothing is
        // requested, and the form stays empty with the first button title.
        update();
    }

    @Override
    public void initData(Activity activity)
    {
        super.initData(activity);

        // The activity must be a BSActivity; any other type makes this cast throw
        // ClassCastException.
        mBsActivity = (BSActivity)activity;
        // Handles the apply answer. The server message is always toasted, and only status 0
        // announces the apply event and closes the activity.
        mGuideApplyResponseHandler = new BaseResponseHandler(mBsActivity)
        {
            @Override
            public void onSuccess(String content)
            {
                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                ToastUtils.showToast(mBsActivity, response.message);
                if(response.status == 0)
                {
                    EventBus.getDefault().post(new ActionEvent("apply"));
                    mBsActivity.finish();
                }
            }
        };

        mGuideInfoResponseHandler = new BaseResponseHandler(mBsActivity)
        {
            @Override
            public void onSuccess(String content)
            {
                GuideInfoResponse response = GsonUtils.fromJson(content, GuideInfoResponse.class);
                if(response.status == 0)
                    update(response);
            }
        };

        // A goods list answer with status 0 adds its rows; any other status leaves the list as it
        // is.
        mGuideGoodsResponseHandler = new BaseResponseHandler(mBsActivity)
        {
            @Override
            public void onSuccess(String content)
            {
                GoodsListResponse response = GsonUtils.fromJson(content, GoodsListResponse.class);
                if(response.status == 0)
                    update(response);
            }
        };

        // Handles the delete answer for the goods row at mSelectIndex; status 0 drops that row
        // from the list.
        mGuideActionResponseHandler = new BaseResponseHandler(mBsActivity)
        {
            @Override
            public void onSuccess(String content)
            {
                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                ToastUtils.showToast(mBsActivity, response.message);
                // Example: with two goods, rows 10 and 12 are goods and 11 and 13 are lines.
                // Deleting index 10 removes the goods at 10, then the line that has moved down to
                // 10, leaving 13 rows.
                if(response.status == 0)
                {
                    // removes the goods row and the line that follows it
                    mDatas.remove(mSelectIndex);
                    mDatas.remove(mSelectIndex);
                    mAdapter.notifyDataSetChanged();
                }
            }
        };

        // Builds the 11 starting rows in order: header, divider, section title, bank name, line,
        // account holder, line, card number, line, button, divider. The header keeps the user info
        // held by the application at this moment.
        DataHolder headDataHolder = new DataHolder(DataHolder.USER);
        headDataHolder.mUser = BSApplication.getInstance().mUserInfo;
        mDatas.add(headDataHolder);
        mDatas.add(new DataHolder(DataHolder.DIVIDER));

        DataHolder titleDataHolder = new DataHolder(DataHolder.TITLE);
        titleDataHolder.mTitle = "用于支付返点的银行账户信息";
        mDatas.add(titleDataHolder);

        mBankNameDataHolder.mTitle = "开户行名称：";
        mDatas.add(mBankNameDataHolder);
        mDatas.add(new DataHolder(DataHolder.LINE));

        mRealNameDataHolder.mTitle = "开户人：";
        mDatas.add(mRealNameDataHolder);
        mDatas.add(new DataHolder(DataHolder.LINE));

        mCardDataHolder.mTitle = "银行卡号：";
        mDatas.add(mCardDataHolder);
        mDatas.add(new DataHolder(DataHolder.LINE));

        // An empty guide_id means the user has not applied yet, so the button shows the apply
        // title; otherwise it shows the modify title. onItemClick accepts either one.
        mButtonDataHolder.mTitle = TextUtils.isEmpty(BSApplication.getInstance().mUserInfo.guide_id) ? "申请" : "修改"; 
        mDatas.add(mButtonDataHolder);
        mDatas.add(new DataHolder(DataHolder.DIVIDER));

        mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas)
        {
            @Override
            public int getItemViewType(int position)
            {
                // Returns the row's mType, so the ListView only passes back a recycled view of the
                // same type and the ViewHolder taken from its tag fits the row.
                return mDatas.get(position).mType;
            }

            @Override
            public int getViewTypeCount()
            {
                return 7;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                DataHolder data = getItem(position);

                ViewHolder viewHolder = null;
                // A new view is built only when none is being recycled; in both cases handleView
                // then binds the current row.
                if(convertView == null)
                {
                    viewHolder = new ViewHolder(data);
                    convertView = viewHolder.mConvertView;
                }
                else
                {
                    viewHolder = (ViewHolder)convertView.getTag();
                }

                viewHolder.handleView(position, convertView, parent);
                return convertView;
            }
        };
    }

    @Override
    public void update()
    {
        // The guide id must parse as an int; a non-numeric value makes parseInt throw
        // NumberFormatException.
        String gid = BSApplication.getInstance().mUserInfo.guide_id;
        if(!TextUtils.isEmpty(gid))
        {
            int user_id = Integer.parseInt(gid);
            // The goods list and the guide info are requested together, and their answers can
            // arrive in either order; each handler edits only its own rows.
            mGuideRequest.guideGoodsList(user_id, mGuideGoodsResponseHandler);
            mGuideInfoRequest.guideGuideInfo(user_id, mGuideInfoResponseHandler);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only the button row reacts. Goods, divider and line rows have a null title, so neither
        // equals check matches them.
        DataHolder data = mDatas.get(position);
        String title = data.mTitle;
        if("申请".equals(title) || "修改".equals(title))
        {
            // The three edits are taken by title key, and the request is built in the order real
            // name, bank name, card number.
            EditText userEdit = mEdits.get("开户人：");
            EditText bankNameEdit = mEdits.get("开户行名称：");
            EditText cardEdit = mEdits.get("银行卡号：");
            // All three edit rows must have been bound at least once, or the map lookup gives null
            // and getText() throws.
            String real_name = userEdit.getText().toString(), bank_name = bankNameEdit.getText().toString(), bank_card = cardEdit.getText().toString();
            mGuideRequest.guideApply(real_name, bank_name, bank_card, mGuideApplyResponseHandler);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            // Handles the confirm button of the dialog opened below. The dialog gets this fragment
            // as its listener, and mSelectIndex still holds the goods row chosen before.
            case R.id.ok_button:
            {
                Goods goods = mDatas.get(mSelectIndex).mGoods;
                mGuideRequest.guideDeleteGoodsApply(goods.goods_id, mGuideActionResponseHandler);
                break;
            }

            case R.id.button:
            {
                // The tag holds the row position set in handleGoods. Goods with any status other
                // than 1 are left alone.
                mSelectIndex = (Integer)v.getTag();
                Goods goods = mDatas.get(mSelectIndex).mGoods;
                if(goods.gstatus == 1)
                    showConfirmDialog("我的代言", "是否删除？");
                break;
            }
        }
    }

    private void update(GuideInfoResponse response)
    {
        // Each value is copied into its EditText at most once; a later answer replaces whatever
        // the user typed when the rows are bound again.
        GuideInfo info = response.guide_info;
        // Each value waits in its row's mLabel until handleEdit binds the row, so it shows
        // whether the rows were drawn before this answer or after it.
        mBankNameDataHolder.mLabel = info.bank_name;
        mRealNameDataHolder.mLabel = info.real_name;
        mCardDataHolder.mLabel = info.bank_card;
        // Rebinds the visible rows so that handleEdit copies the pending labels into their fields.
        mAdapter.notifyDataSetChanged();
    }

    private void update(GoodsListResponse response)
    {
        List<Goods> goodsList = response.list;
        int size = ListUtils.getSize(goodsList);
        // When the list is empty, nothing is added and only a refresh is done. Otherwise the
        // button is moved to the end so it stays below the new goods rows.
        if(size > 0)
        {
            mDatas.remove(mButtonDataHolder);
            // Example: two goods turn 11 rows into 15. Removing the button leaves 10 rows, the
            // goods and lines fill 10 to 13, and the button returns at 14 after the trailing
            // divider.
            for(int i = 0; i < size; i++)
            {
                Goods goods = goodsList.get(i);
                DataHolder dataHolder = new DataHolder(DataHolder.GOODS);
                dataHolder.mGoods = goods;
                mDatas.add(dataHolder);
                mDatas.add(new DataHolder(DataHolder.LINE));
            }
            mDatas.add(mButtonDataHolder);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog's confirm result comes back through this fragment's onClick, because the fragment
     * is set as its listener.
     */
    private void showConfirmDialog(String title, String text)
    {
        FragmentManager manager = mBsActivity.getSupportFragmentManager();
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(title, text);
        dialog.setOnConfirmListener(this);
        dialog.show(manager, "confirm");
    }
}
