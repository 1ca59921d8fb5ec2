/*
 * Response that pairs an App object with a Version object, both returned together in one response.
 */
package com.valbeno.api.app.response;

import com.valbeno.api.BaseResponse;
import com.valbeno.api.app.model.App;
import com.valbeno.api.app.model.Version;

public class VersionlatestResponse extends BaseResponse {

	// 程序属性
	public App app;
	// 版本属性
	public Version version;

}
