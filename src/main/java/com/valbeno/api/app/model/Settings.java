package com.valbeno.api.app.model;

/** 设置 */
public class Settings {

	/** 自动登录 */
	public boolean mAutoLogin;
	/** 隐私保护 */
	public boolean mPrivateProtect;
}
