/*
 * Integer codes for share targets, plus ordered lists that pick which targets appear, and in what
 * order, for the CHINA and ABROAD variants of normal and interactive sharing.
 */
package me.torrenor.mobileedu.constant;

public class ShareMoreType {
    /**
     * Lies outside the 0 to 12 range that the real targets use.
     */
    public static final int NONE = -1;
    public static final int QQ = 0;
    public static final int QZONE = 1;
    public static final int WECHAT = 2;
    public static final int WECHAT_SQUARE = 3;
    public static final int FACEBOOK = 4;
    public static final int FACEBOOK_MESSENGER = 5;
    public static final int TWITTER = 6;
    public static final int SINA_WEIBO = 7;
    public static final int WHATSAPP = 8;
    public static final int COPY = 9;
    public static final int MORE = 10;
    public static final int TWITTER_MESSAGE = 11;
    public static final int SMS = 12;

    /**
     * Each list lines up index by index with the matching SHARE_APP_PKGS array in
     * ThirdPartyConstants, so reorder both together.
     */
    public static final int[] APP_TYPES_CHINA = new int[]{WECHAT, WECHAT_SQUARE, QQ, QZONE, SINA_WEIBO, FACEBOOK_MESSENGER, FACEBOOK, WHATSAPP, TWITTER, TWITTER_MESSAGE};
    public static final int[] APP_TYPES_CHINA_INTERACTIVE = new int[]{SMS, WECHAT, QQ, FACEBOOK_MESSENGER, WHATSAPP};
    public static final int[] APP_TYPES_ABROAD = new int[]{FACEBOOK_MESSENGER, FACEBOOK, WHATSAPP, TWITTER, TWITTER_MESSAGE, WECHAT, WECHAT_SQUARE, QQ, QZONE, SINA_WEIBO};
    public static final int[] APP_TYPES_ABROAD_INTERACTIVE = new int[]{SMS, FACEBOOK_MESSENGER, WHATSAPP, WECHAT, QQ};
}
