/*
 * Shows a dialog where the user picks a quantity and one option for each spec attribute of a goods
 * item, then reports the choice to the parent GoodsInfoFragment. newInstance packs the goods
 * response and an order flag into arguments. onCreateView reads them, starts the unit price at the
 * promote price and builds one radio group per attribute from reStructCarAttr, which groups spec
 * items by name. Checking a radio button recomputes the unit price, and the plus and minus buttons
 * keep the count between 1 and the stock. Commit passes count, price and the checked specs to
 * onEditCarBack. onResume skips the choice and reports at once when canDefaultChoose returns a
 * list.
 */
package com.valbeno.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.common.library.dialog.BaseDialogFragment;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.model.SpeItem;
import com.valbeno.api.app.response.GoodsInfoResponse;
import com.valbeno.fragment.GoodsInfoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddCarDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private TextView mCount;
    private View mRootView;
    /**
     * Starts at 1 and is kept equal to the number shown in mCount, which onClick parses back
     * before each change.
     */
    private int mCurrentCount = 1;
    private boolean mIsOrder;
    private GoodsInfoResponse mGoodsInfoResponse;
    /**
     * One entry per radio group built in initView, in build order; the price listener and commit
     * both walk it.
     */
    private ArrayList<RadioGroup> radioGroups = new ArrayList<>();
    /**
     * Unit price: promote price plus the price of each checked option. It is multiplied by the
     * count only for display in getMoney.
     */
    private float mCurrentPrice;

    public AddCarDialogFragment() {
        super();
    }

    /**
     * The response goes in as a Serializable argument, so it is restored along with the fragment.
     */
    public static AddCarDialogFragment newInstance(GoodsInfoResponse goodsInfoResponse, boolean order) {
        AddCarDialogFragment f = new AddCarDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("goods_info", goodsInfoResponse);
        args.putBoolean("is_order", order);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        mGoodsInfoResponse = (GoodsInfoResponse) getArguments().getSerializable("goods_info");
        mIsOrder = getArguments().getBoolean("is_order");
        // parseFloat throws NumberFormatException when the promote price is not a number.
        mCurrentPrice = Float.parseFloat(mGoodsInfoResponse.goods_info.getPromotePrice());
        mRootView = inflater.inflate(R.layout.dialog_add_car, container, false);
        initView(mRootView);
        return mRootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature must run before content is set; onCreateDialog runs before
        // onCreateView, so it is in time.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    private void initView(View mRootView) {
        mCount = (TextView) mRootView.findViewById(R.id.count);
        mRootView.findViewById(R.id.minus).setOnClickListener(this);
        mRootView.findViewById(R.id.plus).setOnClickListener(this);
        mRootView.findViewById(R.id.addcar_delete).setOnClickListener(this);
        mRootView.findViewById(R.id.commit).setOnClickListener(this);
        ((BSActivity) getActivity()).displayImage(AppRequest.getImage(mGoodsInfoResponse.goods_info.goods_thumb),
                (ImageView) mRootView.findViewById(R.id.addcar_img));
        ((TextView) mRootView.findViewById(R.id.addcar_price)).setText("￥" + mGoodsInfoResponse.goods_info.getPromotePrice());

        HashMap<String, List<SubAttr>> attrs = reStructCarAttr();
        if (attrs == null) {
            mRootView.findViewById(R.id.addcar_text).setVisibility(View.GONE);
        } else {
            mRootView.findViewById(R.id.addcar_text).setVisibility(View.VISIBLE);
            LinearLayout attrRoot = ((LinearLayout) mRootView.findViewById(R.id.buycar_attr));
            attrRoot.removeAllViews();
            // HashMap iteration order is not defined, so attribute rows may appear in any order.
            Iterator<Map.Entry<String, List<SubAttr>>> iter = attrs.entrySet().iterator();
            RadioGroup subAttrRadioGroup = null;
            while (iter.hasNext()) {
                Map.Entry<String, List<SubAttr>> entry = iter.next();
                String key = entry.getKey();
                List<SubAttr> val = entry.getValue();
                LinearLayout attrLinearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.layout_buycar_attr, null);
                attrRoot.addView(attrLinearLayout);
                ((TextView) attrLinearLayout.findViewById(R.id.attr_name)).setText(key + "：");
                // Up to four options per attribute, one per radio button of the group
                for (int i = 0; i < val.size(); i++) {
                    SubAttr subAttr = val.get(i);
                    // Index 0 of an attribute creates the group and fills slot 1; indexes 1 to 3
                    // reveal and fill slots 2 to 4 of that same group.
                    if (i % 4 == 0) {
                        subAttrRadioGroup = (RadioGroup) View.inflate(getActivity(), R.layout.layout_buycar_subattr, null);
                        // The attribute name on the group is what commit shows in its prompt when
                        // nothing in the group is checked.
                        subAttrRadioGroup.setTag(subAttr.spec.name);
                        ((RadioButton) subAttrRadioGroup.findViewById(R.id.subattr_1)).setText(subAttr.lable);
                        subAttrRadioGroup.findViewById(R.id.subattr_1).setTag(subAttr);
                        ((LinearLayout) attrLinearLayout.findViewById(R.id.subattr_root)).addView(subAttrRadioGroup);
                        // Only newly created groups are added, so radioGroups holds one group per
                        // attribute.
                        radioGroups.add(subAttrRadioGroup);
                    } else if (i % 4 == 1) {
                        subAttrRadioGroup.findViewById(R.id.subattr_2).setVisibility(View.VISIBLE);
                        ((RadioButton) subAttrRadioGroup.findViewById(R.id.subattr_2)).setText(subAttr.lable);
                        subAttrRadioGroup.findViewById(R.id.subattr_2).setTag(subAttr);
                    } else if (i % 4 == 2) {
                        subAttrRadioGroup.findViewById(R.id.subattr_3).setVisibility(View.VISIBLE);
                        ((RadioButton) subAttrRadioGroup.findViewById(R.id.subattr_3)).setText(subAttr.lable);
                        subAttrRadioGroup.findViewById(R.id.subattr_3).setTag(subAttr);
                    } else if (i % 4 == 3) {
                        subAttrRadioGroup.findViewById(R.id.subattr_4).setVisibility(View.VISIBLE);
                        ((RadioButton) subAttrRadioGroup.findViewById(R.id.subattr_4)).setText(subAttr.lable);
                        subAttrRadioGroup.findViewById(R.id.subattr_4).setTag(subAttr);
                        // Leaves the loop after the fourth option. With six options, indexes 0 to
                        // 3 fill the four slots and options five and six are never shown.
                        break;
                    }

                    // Setting the same listener on every pass is harmless; it is already set after
                    // index 0.
                    if (subAttrRadioGroup != null)
                        subAttrRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
                }
            }
        }
    }

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Walks every group with a checked button: price = promote + the price of every
            // checked option. With promote 10 and options of 2 and 3, the result is 15.
            mCurrentPrice = Float.parseFloat(mGoodsInfoResponse.goods_info.getPromotePrice());
            int count = radioGroups.size();
            for (int i = 0; i < count; i++) {
                RadioGroup radioGroup = radioGroups.get(i);
                int id = radioGroup.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when nothing is checked, so only groups with
                // a checked button add a price.
                if (id > 0) {
                    SubAttr subAttr = (SubAttr) radioGroup.findViewById(id).getTag();
                    if (subAttr != null && !TextUtils.isEmpty(subAttr.price)) {
                        mCurrentPrice += Float.parseFloat(subAttr.price);
                    }
                    ((TextView) mRootView.findViewById(R.id.addcar_price))
                            .setText(getMoney(mCurrentPrice, mCurrentCount));
                }
            }
        }
    };

    /**
     * Reads mCurrentPrice, not the price argument. It rounds to whole cents before multiplying, as
     * a float price such as 4.99 is a little under its cents. For example, 4.99 gives 499 cents,
     * times 2 is 998, shown as "￥ 9.98".
     */
    private String getMoney(float price, int num) {
        int money = Math.round(mCurrentPrice * 100) * num;
        float money_f = money / 100f;
        return String.format("￥ %.2f", money_f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minus:
            case R.id.plus:
                // The count is read back from the text before each change.
                mCurrentCount = Integer.parseInt(mCount.getText().toString());
                if (v.getId() == R.id.minus) {
                    if (mCurrentCount <= 1) {
                        return;
                    } else {
                        mCount.setText(String.valueOf(--mCurrentCount));
                    }
                } else {
                    // With a stock of 3 and a count of 3, plus shows the stock message and the
                    // count stays at 3.
                    if (mCurrentCount >= mGoodsInfoResponse.goods_info.goods_number) {
                        Toast.makeText(getActivity(), "库存不足" + mGoodsInfoResponse.goods_info.goods_number, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    mCount.setText(String.valueOf(++mCurrentCount));
                }
                ((TextView) mRootView.findViewById(R.id.addcar_price)).setText(getMoney(mCurrentPrice, mCurrentCount));
                break;
            case R.id.addcar_delete:
                dismiss();
                break;
            case R.id.commit:
                // Every group must have a checked button. The first one without a check stops the
                // loop and shows a prompt naming that group's attribute, and nothing is sent.
                boolean isBreaked = false;
                ArrayList<SpeItem> specs = new ArrayList<>();
                int count = radioGroups.size();
                for (int i = 0; i < count; i++) {
                    RadioGroup radioGroup = radioGroups.get(i);
                    int id = radioGroup.getCheckedRadioButtonId();
                    if (id > 0) {
                        SubAttr subAttr = (SubAttr) radioGroup.findViewById(id).getTag();
                        specs.add(subAttr.spec);
                    } else {
                        isBreaked = true;
                        Toast.makeText(getActivity(), "请先选择" + radioGroup.getTag(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                if (!isBreaked) {
                    // The parent fragment must be a GoodsInfoFragment, or the cast throws
                    // ClassCastException.
                    GoodsInfoFragment fragment = (GoodsInfoFragment) getParentFragment();
                    fragment.onEditCarBack(mIsOrder, mCurrentCount, mCurrentPrice, specs);
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When each attribute has exactly one option, or there are none, the choice is reported at
        // once and the dialog closes without user input. The price sent is then the promote price,
        // because onCheckedChanged has not run.
        ArrayList<SpeItem> specs = canDefaultChoose();
        if (specs != null) {
            GoodsInfoFragment fragment = (GoodsInfoFragment) getParentFragment();
            fragment.onEditCarBack(mIsOrder, mCurrentCount, mCurrentPrice, specs);
            dismiss();
        }
    }

    /**
     * Returns an empty list when there are no attributes, the single spec of each attribute when
     * every attribute has exactly one, and null as soon as one attribute has more or fewer. For
     * example, {color:[red]} gives [red], while {color:[red, blue]} gives null.
     */
    public ArrayList<SpeItem> canDefaultChoose() {
        HashMap<String, List<SubAttr>> attrs = reStructCarAttr();
        boolean result = false;
        if (attrs == null || attrs.size() == 0) {
            return new ArrayList<>();
        } else {
            ArrayList<SpeItem> specs = new ArrayList<>();
            Iterator<Map.Entry<String, List<SubAttr>>> iter = attrs.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<SubAttr>> entry = iter.next();
                List<SubAttr> val = entry.getValue();
                if (val.size() != 1) {
                    result = false;
                    break;
                } else {
                    result = true;
                    specs.add(val.get(0).spec);
                    continue;
                }
            }
            return result ? specs : null;
        }
    }

    /**
     * Groups the spec items by name, and each item becomes one SubAttr built from its first value
     * only. Items (color, red), (color, blue) and (size, L) give {color:[red, blue], size:[L]}. It
     * never returns null and is empty when spe is empty. values.get(0) throws when an item has no
     * values.
     */
    public HashMap<String, List<SubAttr>> reStructCarAttr() {
        HashMap<String, List<SubAttr>> attrs = new HashMap<>();
        for (SpeItem item : mGoodsInfoResponse.spe) {
            List<SubAttr> subAttrs;
            if (attrs.containsKey(item.name)) {
                subAttrs = attrs.get(item.name);
            } else {
                subAttrs = new ArrayList<>();
            }
            SubAttr subAttr = new SubAttr();
            subAttr.id = item.values.get(0).id;
            subAttr.lable = item.values.get(0).label;
            subAttr.price = item.values.get(0).price;
            subAttr.spec = item;
            subAttrs.add(subAttr);
            // Needed for a new list; for an existing name it stores the same list again.
            attrs.put(item.name, subAttrs);
        }
        return attrs;
    }

    /**
     * One selectable option, stored as the tag of its radio button so the handlers can map a
     * checked id back to its spec and price.
     */
    class SubAttr {
        String id;
        String lable;
        String price;
        SpeItem spec;
    }
}
