/*
 * Wrapper that holds a single Bonus record under the field name bonus.
 */
package com.valbeno.api.app.model;

import com.valbeno.api.BaseModel;

/** 红包领取详细 */
public class BonusHead extends BaseModel {

	public Bonus bonus;
}
