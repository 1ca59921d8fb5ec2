/*
 * Spec group with a name and its selectable values.
 */
package com.valbeno.api.app.model;

import java.io.Serializable;
import java.util.List;

/** 商品详情-规格-子项 */
public class SpeItem implements Serializable {

	public String attr_id;
	public String name;
	public List<SpeValues> values;

	/**
	 * Non-static inner class, so each value holds a hidden reference to its enclosing SpeItem.
	 */
	public class SpeValues implements Serializable {

		public String label;
		public String price;
		public String id;
	}
}
