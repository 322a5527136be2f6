/*
 * Gathers settings for outside sharing services: app ids and keys, redirect and callback URLs, a
 * permission scope, the Android package and activity names of target apps, package lists for each
 * share layout, a page size and integer source types for contact lists.
 */
package me.torrenor.mobileedu.constant;

public class ThirdPartyConstants {
    public static final String WEIBO_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String WEIBO_REDIRECT_URL = "http://www.sharehub.example/";
    /**
     * One comma-separated scope built by concatenation, where every piece but the last ends in a
     * comma, so an added scope needs a comma at the join.
     */
    public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String FACEBOOK_CALLBACK_URL = "http://www.sharehub.example";

    public static final String PKG_SMS = "com.android.mms";
    public static final String PKG_WECHAT = "com.tencent.mm";
    public static final String PKG_QQ = "com.tencent.mobileqq";
    public static final String PKG_QZONE = "com.qzone";
    public static final String PKG_SINA_WEIBO = "com.sina.weibo";
    public static final String PKG_FACEBOOK = "com.facebook.katana";
    public static final String PKG_FACEBOOK_MESSENGER = "com.facebook.orca";
    public static final String PKG_TWITTER = "com.twitter.android";
    public static final String PKG_WHATSAPP = "com.whatsapp";
    /**
     * Two screens inside the same Twitter package; the package name alone cannot tell these two
     * targets apart.
     */
    public static final String ACTIVITY_TWITTER_TWEET = "com.twitter.android.composer.ComposerActivity";
    public static final String ACTIVITY_TWITTER_MESSAGE = "com.twitter.android.DMActivity";

    /**
     * Aligned index by index with ShareMoreType.APP_TYPES_CHINA. WECHAT and WECHAT_SQUARE both map
     * to the WeChat package, and TWITTER and TWITTER_MESSAGE both map to the Twitter one, so the
     * repeated entries keep the positions in step.
     */
    public static final String[] SHARE_APP_PKGS_CHINA = new String[]{PKG_WECHAT, PKG_WECHAT, PKG_QQ, PKG_QZONE, PKG_SINA_WEIBO, PKG_FACEBOOK_MESSENGER, PKG_FACEBOOK, PKG_WHATSAPP, PKG_TWITTER, PKG_TWITTER};
    /**
     * Holds the same ten packages in the ABROAD order of ShareMoreType, again one entry per type.
     */
    public static final String[] SHARE_APP_PKGS_ABROAD = new String[]{PKG_FACEBOOK_MESSENGER, PKG_FACEBOOK, PKG_WHATSAPP, PKG_TWITTER, PKG_TWITTER, PKG_WECHAT, PKG_WECHAT, PKG_QQ, PKG_QZONE, PKG_SINA_WEIBO};
    public static final String[] SHARE_APP_PKGS_CHINA_INTERACTIVE = new String[]{PKG_SMS, PKG_WECHAT, PKG_QQ, PKG_FACEBOOK_MESSENGER, PKG_WHATSAPP};
    public static final String[] SHARE_APP_PKGS_ABROAD_INTERACTIVE = new String[]{PKG_SMS, PKG_FACEBOOK_MESSENGER, PKG_WHATSAPP, PKG_WECHAT, PKG_QQ};


    public static final int DEFAULT_LOAD_MAX_COUNT = 20;

    public static final int TYPE_CG_CONTACTS = 10;
    public static final int TYPE_LCOAL_CONTACTS = 11;
    public static final int TYPE_WEIBO = 12;
    public static final int TYPE_FACEBOOK = 13;
    public static final int TYPE_CG_GROUP = 14;
    public static final int TYPE_CONTACTS = 15;//手机通讯录

}
