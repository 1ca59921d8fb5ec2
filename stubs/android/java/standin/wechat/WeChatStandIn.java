/*
 * Stand-in for the WeChat open SDK (login and share), which no registry here serves and which the app's code never
 * imports, so this API is its own. It answers as a phone without the WeChat app does: login answers null and
 * share answers false. Only a test's own call to setAccount makes login answer an account and share answer sent.
 * share records what it was given.
 */
package standin.wechat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeChatStandIn {

    public static class Account {
        public final String openid;
        public final String nickname;
        /** 0 unknown, 1 male, 2 female. */
        public final int sex;
        public final String headimgurl;

        Account(String openid, String nickname, int sex, String headimgurl) {
            this.openid = openid;
            this.nickname = nickname;
            this.sex = sex;
            this.headimgurl = headimgurl;
        }
    }

    /** One share asked. scene: 1 a chat with friends, 0 the moments timeline. */
    public static class Share {
        public final int scene;
        public final String title;
        public final String description;
        public final String content;
        public final String imageUrl;
        public final String articleId;

        Share(int scene, String title, String description, String content, String imageUrl, String articleId) {
            this.scene = scene;
            this.title = title;
            this.description = description;
            this.content = content;
            this.imageUrl = imageUrl;
            this.articleId = articleId;
        }
    }

    /** Shares asked, in call order (for tests). */
    public static final List<Share> shares = new CopyOnWriteArrayList<Share>();

    private static volatile Account sAccount;

    /** For tests only: WeChat is installed with this account. A null openid removes it. */
    public static void setAccount(String openid, String nickname, int sex, String headimgurl) {
        sAccount = openid == null ? null : new Account(openid, nickname, sex, headimgurl);
    }

    /** The account, or null when WeChat is not installed. */
    public static Account login() {
        return sAccount;
    }

    /** Records the share; answers whether it was sent (false: WeChat is not installed, no account set). */
    public static boolean share(int scene, String title, String description, String content, String imageUrl,
            String articleId) {
        shares.add(new Share(scene, title, description, content, imageUrl, articleId));
        return sAccount != null;
    }
}
