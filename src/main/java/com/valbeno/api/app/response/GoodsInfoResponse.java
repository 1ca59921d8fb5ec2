/*
 * Response for one product's detail: its basic GoodsInfo, gallery image URLs, linked goods and
 * spec items. The list fields start as empty lists, so they are non-null until they are replaced.
 * GarryList and LinkedGoods are inner, non-static classes, so creating one requires an enclosing
 * GoodsInfoResponse instance. LinkedGoods also chooses which price to display.
 */
package com.valbeno.api.app.response;

import android.text.TextUtils;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.GoodsInfo;
import com.valbeno.api.app.model.SpeItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 商品详情Action Model
public class GoodsInfoResponse extends BaseResponse implements Serializable {

    /**
     * 商品基本信息
     */
    public GoodsInfo goods_info = new GoodsInfo();

    public List<GarryList> gallery_list = new ArrayList<GarryList>();

    /**
     * 关联商品信息
     */
    public List<LinkedGoods> linked_goods = new ArrayList<LinkedGoods>();

    /** 商品属性列表 */
    public List<SpeItem> spe = new ArrayList<SpeItem>();

    public String guide_count;
    public String goods_guide_id;
    public String guide_id;
    /**
     * 商品关联图片集合
     */
    public class GarryList implements Serializable {
        public String img_url;
    }

    /**
     * 关联商品Model
     */
    public class LinkedGoods implements Serializable {
        public String goods_id;
        public String goods_thumb;
        public String goods_name;
        public String promote_price;
        public String shop_price;
        public String market_price;
        public String org_price;

        /**
         * Returns promote_price only when it is non-empty and not the string "0", and otherwise
         * falls back to shop_price. For example, promote_price "0" with shop_price "99" gives
         * "99".
         */
        public String getPromotePrice() {
            // TextUtils.isEmpty covers both null and "", so the equals call below never sees null.
            if (TextUtils.isEmpty(promote_price)) {
                return shop_price;
            } else if (promote_price.equals("0")) {
                return shop_price;
            } else {
                return promote_price;
            }
        }
    }
}
