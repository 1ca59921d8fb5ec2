/*
 * Keeps one process-wide instance of itself plus the current user, salt and settings, so screens
 * can share them. onCreate stores the instance first and then loads the models from preferences.
 * Each put method updates the field and the stored preference together, with user info and
 * settings kept as JSON. initModels also shares an order under the key "order" through
 * getMessager().
 */
package com.valbeno.app;

import com.common.library.app.BaseApplication;
import com.common.library.utils.GsonUtils;
import com.common.library.utils.PreferencesUtils;
import com.valbeno.api.app.model.Goods;
import com.valbeno.api.app.model.Order;
import com.valbeno.api.app.model.Settings;
import com.valbeno.api.app.model.UserInfo;

import java.util.ArrayList;

/**
 * Model Process Application, Sharing Data Transfer in Different Activity.
 */
public class BSApplication extends BaseApplication {
    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static BSApplication sInstance;

    public static BSApplication getInstance() {
        return sInstance;
    }

    public String mSalt;
    public UserInfo mUserInfo;
    public String mSoundUrl;
    public Settings mSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initModels so that code reached from it can already call getInstance.
        sInstance = this;
        initModels();
    }

    public void initModels() {
        mUserInfo = getUserInfo();
        mSalt = getSalt();
        mSettings = getSettings();
        // Builds an order with id 212 and one default Goods in its list before sharing it.
        Order order = new Order();
        order.order_id = 212;
        order.goods_list = new ArrayList<>();
        order.goods_list.add(new Goods());
        getMessager().put("order", order);

    }

    public void clearModels() {
        // Only the preferences are cleared; mUserInfo, mSalt and mSettings keep their values until
        // initModels runs again.
        PreferencesUtils.clear(this);
    }

    public void putUserInfo(UserInfo user_info) {
        mUserInfo = user_info;
        String userInfo = GsonUtils.toJson(user_info, UserInfo.class);
        PreferencesUtils.putString(this, "user_info", userInfo);
    }

    /**
     * When the parsed result is null, a new UserInfo is used instead, so this never returns null;
     * initModels relies on that for getUserId and the other field readers.
     */
    public UserInfo getUserInfo() {
        String user_info = PreferencesUtils.getString(this, "user_info");
        UserInfo info = GsonUtils.fromJson(user_info, UserInfo.class);
        if (info == null) {
            info = new UserInfo();
        }
        return info;

    }

    public void putSettings(Settings settings) {
        mSettings = settings;
        String settingsStr = GsonUtils.toJson(settings, Settings.class);
        PreferencesUtils.putString(this, "settings", settingsStr);
    }

    /**
     * Like getUserInfo, this falls back to a new Settings, so the result is never null.
     */
    public Settings getSettings() {
        String settingsStr = PreferencesUtils.getString(this, "settings");
        Settings settings = GsonUtils.fromJson(settingsStr, Settings.class);
        if (settings == null) {
            settings = new Settings();
        }
        return settings;

    }

    @Override
    public int getUserId() {
        // Reads the cached field, not preferences, so it reflects the last initModels or
        // putUserInfo.
        return mUserInfo.user_id;
    }

    public String getPassword() {
        return mUserInfo.password;
    }

    public void putSalt(String salt) {
        mSalt = salt;
        PreferencesUtils.putString(this, "salt", salt);
    }

    public String getSalt() {
        // Reads preferences on every call rather than returning mSalt.
        return PreferencesUtils.getString(this, "salt");

    }

    public String getUserName() {
        return mUserInfo.user_name;
    }
}
