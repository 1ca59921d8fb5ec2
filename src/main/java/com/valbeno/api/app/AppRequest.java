/*
 * Base for every request class. It adds the timestamp to GET calls and builds full resource URLs.
 * It also produces the MD5 hashes the server checks. Each hash concatenates some fields,
 * Constants.KEY and Constants.TIME_STAMP in a fixed order and passes the result through MD5Utils.
 * user_id and user_hash read the signed-in user from BSApplication. getUrl folds those and the
 * routing pair into a query string that subclasses use for POSTs.
 */
package com.valbeno.api.app;

import com.common.library.api.ApiRequest;
import com.common.library.utils.MD5Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valbeno.api.Constants;
import com.valbeno.app.BSApplication;

public class AppRequest extends ApiRequest {

    public AppRequest() {
        super();
    }

    public void get(String urlString, RequestParams params,
            AsyncHttpResponseHandler res) {
        // This mutates the caller's params, so every GET carries t. POST calls get t from the
        // query string built by getUrl instead.
        params.put("t", Constants.TIME_STAMP);
        super.get(urlString, params, res);
    }

    @Override
    public void post(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        super.post(url, params, responseHandler);
    }

    /**
     * 描述 ：返回图片的全路径
     * 
     * @param image
     * @return
     */
    public static String getImage(String image) {
        return Constants.HOST + image;
    }

    /**
     * 描述：返回全路径
     * 
     * @param url
     * @return
     */
    public static String getUrl(String url) {
        return Constants.HOST + url;
    }

    /**
     * 描述 ：返回用户头像缩略图地址
     * 
     * @param user_id
     * @return
     */
    public static String getUserThum(int user_id) {
        // The int fills the %1$d slot, so the result always lies under HOST's avatar folder.
        return String.format(Constants.THUM_URL_FORMAT, user_id);
    }

    /**
     * 描述 ：类型，用户名字，用户id,性别，头像 返回字符串
     * @param aid_type
     * @param user_id
     * @param user_name
     * @param sex
     * @param portrait
     * @return
     */
    public String sign(String aid_type, String user_id, String user_name,
            int sex, String portrait) {
        StringBuilder rs = new StringBuilder();
        // The digest depends on this exact order: type, portrait, sex, id, name, key, timestamp.
        // Swapping any two changes the hash. A null String argument is appended as the text
        // "null", and sex as its decimal digits.
        rs.append(aid_type).append(portrait).append(sex).append(user_id)
                .append(user_name).append(Constants.KEY)
                .append(Constants.TIME_STAMP);
        return MD5Utils.toMD5(rs.toString());
    }

    /**
     * 按固定顺序拼接参数、key和时间戳后取MD5
     * 
     * @param email
     * @param mobile_phone
     * @param msn
     * @param passwd_answer
     * @param passwd_question
     * @param password
     * @param sex
     * @param user_name
     * @return
     */
    public String sign(String email, String mobile_phone, String msn,
            String passwd_answer, String passwd_question, String password,
            int sex, String user_name) {
        StringBuilder rs = new StringBuilder();
        // Same scheme as the other sign overload, but over the eight registration-style fields in
        // alphabetical parameter order.
        rs.append(email).append(mobile_phone).append(msn).append(passwd_answer)
                .append(passwd_question).append(password).append(sex)
                .append(user_name).append(Constants.KEY)
                .append(Constants.TIME_STAMP);// appconstant.key
                                              // 时间戳
        return MD5Utils.toMD5(rs.toString());// sign的值
    }

    /**
     * 描述：用户名、key和时间戳拼接后取MD5
     * 
     * @param user_name
     * @return
     */
    public String auth_hash(String user_name) {
        StringBuilder authString = new StringBuilder();
        authString.append(user_name).append(Constants.KEY)
                .append(Constants.TIME_STAMP);
        return MD5Utils.toMD5(authString.toString());
    }

    /**
     * 描述：当前用户id、密码、key和时间戳拼接后取MD5
     * 
     * @return
     */
    public String user_hash() {
        StringBuilder authString = new StringBuilder();
        // The int id is appended as digits, directly followed by the stored password, key and
        // timestamp. For example, user 5 hashes "5" + password + KEY + TIME_STAMP.
        authString.append(BSApplication.getInstance().getUserId())
                .append(BSApplication.getInstance().getPassword())
                .append(Constants.KEY).append(Constants.TIME_STAMP);
        return MD5Utils.toMD5(authString.toString());
    }

    /**
     * 描述：当前用户id
     * 
     * @return
     */
    public int user_id() {
        return BSApplication.getInstance().getUserId();
    }

    public String user_name() {
        return BSApplication.getInstance().getUserName();
    }

    public String getUrl(String app, String act) {
        StringBuffer buf = new StringBuffer();
        buf.append("app=").append(app).append("&");
        buf.append("act=").append(act).append("&");
        buf.append("t=").append(Constants.TIME_STAMP).append("&");
        buf.append("user_id=").append(user_id()).append("&");
        buf.append("user_hash=").append(user_hash());
        // No URL encoding is applied, so app and act must be plain identifiers. For example,
        // getUrl("address", "delete") for user 5 yields
        // APP_URL?app=address&act=delete&t=1234134123&user_id=5&user_hash=<digest>.
        return Constants.APP_URL + "?" + buf.toString();
    }

    public String login_hash(String user_name, String md5Password, String salt) {
        StringBuilder authString = new StringBuilder();
        // The password is hashed twice. First MD5(md5Password + salt) is computed, and that digest
        // is then wrapped with the name, key and timestamp in an outer MD5.
        authString.append(user_name).append(MD5Utils.toMD5(md5Password + salt))
                .append(Constants.KEY).append(Constants.TIME_STAMP);
        return MD5Utils.toMD5(authString.toString());
    }
}
