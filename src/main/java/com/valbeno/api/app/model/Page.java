/*
 * Paging parameters. The "default" JSON key is a Java keyword, so Gson maps it onto mDefault.
 */
package com.valbeno.api.app.model;

import com.google.gson.annotations.SerializedName;
import com.valbeno.api.BaseModel;

public class Page extends BaseModel {

	public String title;
	@SerializedName("default")
	public int mDefault;
	public int page;
	public int num;
}
