/*
 * Response that holds a plain list of Gift entries, with no paging data.
 */
package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.Gift;

import java.util.List;

// 赠品Action Model
public class GiftListResponse extends BaseResponse {

    public List<Gift> list;
}
