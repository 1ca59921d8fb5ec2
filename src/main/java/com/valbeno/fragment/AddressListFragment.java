/*
 * Lists the user's addresses from the server and lets the user pick a default, edit, delete or add
 * one. update() requests the list, and the reply is flattened into mDatas as an address row plus a
 * divider per address, closed by one add row, which the adapter renders by row type. Row buttons
 * report their position through their tag to onClick, which stores mSelectedIndex for the edit and
 * confirm dialogs that answer later. Changes go through mAddressRequest, and delete and update
 * replies reload with mPullDownOrUp set so the list is rebuilt. Default changes are written to the
 * application user info and announced with an address ActionEvent.
 */
package com.valbeno.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.fragment.PullToRefreshFragment;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.ListUtils;
import com.common.library.utils.ToastUtils;
import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.api.BaseResponse;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.AddressRequest;
import com.valbeno.api.app.model.Address;
import com.valbeno.api.app.model.Page;
import com.valbeno.api.app.model.UserInfo;
import com.valbeno.api.app.response.AddressListResponse;
import com.valbeno.app.BSApplication;
import com.valbeno.dialog.AddressEditDialogFragment;
import com.valbeno.dialog.ConfirmDialogFragment;
import com.valbeno.event.ActionEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

// 地址列表
public class AddressListFragment
                   extends PullToRefreshFragment<AddressListFragment.DataHolder, ListView>
        implements View.OnClickListener, AddressEditDialogFragment.OnEditsChangedListener {
    /**
     * Two separate request objects: this one only fetches the list, while mAddressRequest sends
     * the default, delete and update calls.
     */
    private final AddressRequest mAddressListRequest = new AddressRequest();
    private final AddressRequest mAddressRequest = new AddressRequest();
    private AsyncHttpResponseHandler mAddressListResponseHandler;
    private AsyncHttpResponseHandler mAddressDeleteResponseHandler;
    private AsyncHttpResponseHandler mAddressDefaultResponseHandler;
    private AsyncHttpResponseHandler mAddressUppdateResponseHandler;

    /**
     * Id of the address drawn with the chosen check icon; set on a check tap and, on a rebuild,
     * from page.mDefault.
     */
    private int mDefalutId;
    /**
     * Index into mDatas of the row last acted on; the confirm and edit callbacks read it later, so
     * it must still point at that row when they fire.
     */
    private int mSelectedIndex;

    private BSActivity mBsActivity;

    public static AddressListFragment newInstance() {
        AddressListFragment fragment = new AddressListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Pull gestures are off; reloads come only from the update() calls in this class.
        mPullResfreshMode = PullToRefreshBase.Mode.DISABLED;
        return inflater.inflate(R.layout.fragment_address_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load as soon as the view exists; it relies on the handlers created in initData.
        update();
    }

    @Override
    public void initData(Activity activity) {
        super.initData(activity);

        // The cast requires the host to be a BSActivity; handlers, inflater and dialogs all use
        // it.
        mBsActivity = (BSActivity) activity;

        // Only shows the server message; onClick has already switched the default locally before
        // sending this request.
        mAddressDefaultResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String content) {
                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                ToastUtils.showToast(mBsActivity, response.message);
            }
        };

        mAddressDeleteResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String content) {
                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);

                // Any answer shows its message and triggers a reload, so an address the server
                // kept comes back. mPullDownOrUp makes update(response) clear the rows first
                // rather than append.
                if (response != null) {
                    ToastUtils.showToast(mBsActivity, response.message);
                    mPullDownOrUp = true;
                    update();
                }
            }
        };

        mAddressUppdateResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String content) {
                // The message is shown for any parsed reply, but the list reloads only when status
                // is 0.
                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                if (response != null) {
                    ToastUtils.showToast(mBsActivity, response.message);
                }

                if (response != null && response.status == 0) {
                    mPullDownOrUp = true;
                    update();
                }
            }
        };

        mAddressListResponseHandler = new BaseResponseHandler(mBsActivity) {
            @Override
            public void onSuccess(String content) {
                AddressListResponse response = GsonUtils.fromJson(content, AddressListResponse.class);
                update(response);
            }
        };

        mAdapter = new SimpleArrayAdapter<DataHolder>(activity, 0, mDatas) {
            @Override
            public int getItemViewType(int position) {
                // Row type 0, 1 or 2 comes from the DataHolder and must stay below
                // getViewTypeCount().
                return mDatas.get(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                // One per row kind, so ListView only recycles a view into a row of the same kind
                // and the cached ViewHolder fits it.
                return 3;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DataHolder data = getItem(position);
                ViewHolder viewHolder;
                // New views get a holder built for this row's type; recycled views reuse the
                // holder stored as their tag.
                if (null == convertView) {
                    viewHolder = new ViewHolder(data);
                    convertView = viewHolder.mConvertView;
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.handleView(position, convertView, parent);

                return convertView;
            }
        };
    }

    @Override
    public void update() {
        // Asynchronous: rows change only when mAddressListResponseHandler receives the reply.
        mAddressListRequest.addressList(mAddressListResponseHandler);
    }

    // Interface View.OnClickListener

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Address row buttons carry their row position as an Integer tag; views without one, such
        // as ok_button, take the else branch.
        if (tag instanceof Integer) {
            int index = (Integer) tag;
            mSelectedIndex = index;
            Address address = mDatas.get(index).mAddress;

            switch (v.getId()) {
                case R.id.check_icon:
                    // The default is switched locally and in the user info at once, then sent;
                    // notifyDataSetChanged redraws every check icon against the new mDefalutId.
                    mDefalutId = address.address_id;
                    UserInfo user_info = BSApplication.getInstance().mUserInfo;
                    user_info.address_id = address.address_id;
                    user_info.address = address.address;
                    BSApplication.getInstance().putUserInfo(user_info);
                    mAddressRequest.addressDefault(address.address_id, mAddressDefaultResponseHandler);
                    mAdapter.notifyDataSetChanged();

                    ActionEvent actionEvent = new ActionEvent("address");
                    EventBus.getDefault().post(actionEvent);
                    break;

                case R.id.garb_button:
                    // Deletion waits for the confirm dialog; mSelectedIndex, set above, tells the
                    // ok_button branch which row to remove.
                    showConfirmDialog("地址编辑", "是否删除？");
                    break;

                case R.id.edit_button:
                    String consignee = address.consignee;
                    String addr = address.address;
                    String phone = address.mobile;
                    showEditDialog(consignee, addr, phone);
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.ok_button:
                    Address address = mDatas.get(mSelectedIndex).mAddress;
                    mAddressRequest.addressDelete(address.address_id, mAddressDeleteResponseHandler);

                    // Only the address row is removed locally. The full list is rebuilt when the
                    // server answers.
                    mDatas.remove(mSelectedIndex);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    // Interface ListView.OnItemClickListener

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DataHolder dataHolder = mDatas.get(position);
        // Only the add row (type 0) reacts; it opens an empty dialog, and since that row holds no
        // address the later update is sent with id 0.
        if (dataHolder.mType == 0) {
            mSelectedIndex = position;
            showEditDialog("", "", "");
        }
    }

    // Interface OnEditsChangedListener

    @Override
    public void OnEditsChangedListener(String consignee, String phoneNumber, String address) {
        int addressId;

        Address selectedAddress = mDatas.get(mSelectedIndex).mAddress;
        // Example: rows [2,1,0] with position 2 chosen give a null address, so id 0 is sent; an
        // edit button on position 0 sends that address's own id.
        addressId = (null == selectedAddress) ? 0 : selectedAddress.address_id;
        mAddressRequest.addressUpdate(addressId, address, consignee, phoneNumber, selectedAddress, mAddressUppdateResponseHandler);
    }

    private void update(AddressListResponse response) {
        Page page = response.page;
        List<Address> list = response.list;
        // size bounds the loop; with no addresses only the add row is appended.
        int size = ListUtils.getSize(list);

        // On a reload the default comes from page.mDefault, the user info address text is blanked
        // until a matching row below refills it, and old rows are dropped; otherwise new rows
        // follow the existing ones.
        if (mPullDownOrUp) {
            mDefalutId = page.mDefault;
            UserInfo user_info = BSApplication.getInstance().mUserInfo;
            user_info.address_id = mDefalutId;
            user_info.address = "";
            BSApplication.getInstance().putUserInfo(user_info);
            ActionEvent actionEvent = new ActionEvent("address");
            EventBus.getDefault().post(actionEvent);

            mDatas.clear();
        }

        // Each address yields two rows. Example: two addresses give types [2,1,2,1] plus the add
        // row, five rows, with address rows at even positions.
        for (int i = 0; i < size; i++) {
            DataHolder dataHolder = new DataHolder(2);
            Address address = list.get(i);
            dataHolder.mAddress = address;
            mDatas.add(dataHolder);

            dataHolder = new DataHolder(1);
            mDatas.add(dataHolder);

            // The row whose id equals page.mDefault refreshes the user info with its full address
            // and posts another address event.
            if (page.mDefault == address.address_id) {
                UserInfo user_info = BSApplication.getInstance().mUserInfo;
                user_info.address_id = address.address_id;
                user_info.address = address.address;
                BSApplication.getInstance().putUserInfo(user_info);
                ActionEvent actionEvent = new ActionEvent("address");
                EventBus.getDefault().post(actionEvent);
            }
        }

        // The add row always closes the list, also when there are no addresses.
        DataHolder dataHolder = new DataHolder(0);
        mDatas.add(dataHolder);
        mAdapter.notifyDataSetChanged();
    }

    private void showEditDialog(String consignee, String address,
                                String phoneNumber) {
        FragmentManager fm = mBsActivity.getSupportFragmentManager();
        AddressEditDialogFragment editDialogFragment =
                AddressEditDialogFragment.newInstance(consignee, phoneNumber, address);
        editDialogFragment.show(fm, "edit");
        // Set after show(); the dialog reports saved fields through OnEditsChangedListener, which
        // reads mSelectedIndex.
        editDialogFragment.setOnEditsChangedListener(this);
    }

    private void showConfirmDialog(String title, String text) {
        FragmentManager fm = mBsActivity.getSupportFragmentManager();
        ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(title, text);
        // This fragment is the listener; its onClick handles ok_button in the else branch.
        confirmDialogFragment.setOnConfirmListener(this);
        confirmDialogFragment.show(fm, "confirm");
    }

    /**
     * Caches the views of one row kind; only the fields for that kind are set, so only an address
     * holder has buttons.
     */
    class ViewHolder {
        View mConvertView;
        public TextView mTitleText;

        public ImageView mCheckIcon;
        public TextView mPhoneText;
        public TextView mAddressText;
        public ImageView mEditButton;
        public ImageView mGarbButton;
        public TextView mTextText;

        public ViewHolder(DataHolder data) {
            // Only types 0, 1 and 2 set mConvertView, which setTag below needs, so every
            // DataHolder must use one of them.
            switch (data.mType) {
                case 2:
                    createAddress(data);
                    break;

                case 1:
                    createDivider(data);
                    break;

                case 0:
                    createAddButton(data);
                    break;
            }

            mConvertView.setTag(this);
        }

        public void handleView(int position, View convertView, ViewGroup parent) {
            // Binds from mDatas at this position, whose type matches this holder because views are
            // only recycled within one type.
            DataHolder dataHolder = mDatas.get(position);
            switch (dataHolder.mType) {
                case 0:
                    handleAddButton(dataHolder, position);
                    break;
                case 1:
                    handleDivider(dataHolder, position);
                    break;
                case 2:
                    handleAddress(dataHolder, position);
                    break;
            }
        }

        private void createAddButton(DataHolder dataHolder) {
            // Inflated without a parent, so the XML root's layout params are dropped and
            // AbsListView params are set by hand.
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_add_button, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);

            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
        }

        private void createDivider(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_divider, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);
        }

        private void createAddress(DataHolder dataHolder) {
            mConvertView = mBsActivity.getLayoutInflater().inflate(R.layout.layout_address, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(layoutParams);

            mTitleText = (TextView) mConvertView.findViewById(R.id.title);
            mCheckIcon = (ImageView) mConvertView.findViewById(R.id.check_icon);
            // All three buttons share the fragment's onClick, which tells them apart by view id.
            mCheckIcon.setOnClickListener(AddressListFragment.this);
            mPhoneText = (TextView) mConvertView.findViewById(R.id.phone_text);
            mAddressText = (TextView) mConvertView.findViewById(R.id.address_text);
            mEditButton = (ImageView) mConvertView.findViewById(R.id.edit_button);
            mEditButton.setOnClickListener(AddressListFragment.this);
            mGarbButton = (ImageView) mConvertView.findViewById(R.id.garb_button);
            mGarbButton.setOnClickListener(AddressListFragment.this);
        }

        private void handleAddButton(DataHolder dataHolder, int position) {

        }

        private void handleDivider(DataHolder dataHolder, int position) {

        }

        private void handleAddress(DataHolder dataHolder, int position) {
            Address address = dataHolder.mAddress;
            // Tags are reset on every bind, since a recycled view may now show a different row.
            mCheckIcon.setTag(Integer.valueOf(position));
            mGarbButton.setTag(Integer.valueOf(position));
            mEditButton.setTag(Integer.valueOf(position));

            mTitleText.setText(address.consignee);
            mPhoneText.setText(address.mobile);
            mAddressText.setText(address.address);
            // The checked icon only appears on the row whose id equals mDefalutId.
            mCheckIcon.setImageResource(mDefalutId == address.address_id ? R.drawable.bs_choose_in : R.drawable.bs_choose_out);
        }
    }

    /**
     * One list row: type 0 is the add row, 1 a divider, 2 an address; only type 2 has mAddress
     * set.
     */
    class DataHolder {
        public String mTitle;
        int mType;
        public Address mAddress;

        public DataHolder(int type) {
            mType = type;
        }
    }
}
